/*
 * Tracks the open incident frames and invitation frames, places each new incident frame in a
 * column slot, and keeps the frames in a column stacked when one is closed, shrunk or grown. A new
 * frame's position comes from getNextPosition: it finds the first free vertical slot in every
 * column, takes the column whose slot is highest on screen, and then nudges the point past any
 * frame it still overlaps. Each list is mutated while holding the lock of the list object itself.
 * The first invitation added while the remote flag is set starts an alert clip, and removing the
 * last invitation stops and releases it. As an Observer, the manager registers every current
 * incident frame's drop listener with a tree when it is told a model was added.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.media.CannotRealizeException;
import javax.media.NoDataSourceException;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.ObserverMessage;
import net.dalnovan.ims.client.ui.eplist.render.MLJTreeBase;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;
import net.rendara.ims.common.utils.ReverseIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IncidentManager implements Observer {

	private static Log					logger			= LogFactory
																.getLog(IncidentManager.class);

	/**
	 * Placed incident frames in insertion order. Mutations lock on this list object, and placement
	 * and collision code read each frame's live location from it.
	 */
	private List<IncidentFrame>			incidentFrames	= new ArrayList<IncidentFrame>();
	/**
	 * Open invitations. When this list becomes empty, a playing alert is stopped.
	 */
	private ArrayList<InvitationFrame>	invitationFrames= new ArrayList<InvitationFrame>();
	/**
	 * Null whenever no alert clip is active. addInvitation checks for null before starting a clip,
	 * which keeps a second player from being created.
	 */
	private Player						alertPlayer;
	/**
	 * Static, so every instance shares the URL built by the most recent constructor. If the URL
	 * conversion fails, the previous value is kept.
	 */
	private static URL					alertURL;
	private static final String			CLIP_INVITE		= "invite.wav";
	private Boolean                     isRemote;
	
	/**
	 * Static counter of repositionings done by checkCollision across calls. It is reset when it
	 * reaches 2 on the fallback path, or by resetCollisionCount.
	 */
	private static int					collisionCount	= 0;
	
	/**
	 * Position last assigned by add. The constructor and resetInternal set both values back to 0.
	 */
	private static int					curX;
	private static int					curY;

	/**
	 * LEFT/RIGHT select the branch in moveNAlignTop, UP/DOWN the branch in moveNAlignLeft, and
	 * X_AXIS/Y_AXIS are the results of compareOverLapping. Only their distinctness matters.
	 */
	private static final int				LEFT			= 0;
	private static final int				RIGHT			= 1;
	private static final int				UP				= 3;
	private static final int				DOWN			= 4;
	private static final int				X_AXIS			= 5;
	private static final int				Y_AXIS			= 6;
	/**
	 * Used as horizontal spacing: it is added to the right edge of a frame in the previous column
	 * when a column-top x is chosen.
	 */
	private static final int				VERTICAL_GAP	= 1;

	public IncidentManager()
	{
		curX = 0;
		curY = 0;
		
		// A MalformedURLException is only printed, so construction continues with alertURL
		// unchanged.
		try {
			String path =
				SysResourceManager.getInstance().getAudioResPath(CLIP_INVITE);
			// Converting through File.toURI gives a file: URL that the media player can open.
			alertURL = new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if(logger.isDebugEnabled()) {
			logger.debug("using alert audio file: "+alertURL.toString());
		}
		
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		// The config value must be a Boolean (or null) for this cast to succeed; addInvitation
		// later unboxes it.
		isRemote = (Boolean)sysCfg.getConfig("isRemote");
		
	}

	
	public List<IncidentFrame> getIncidentFrames()
	{
		// Returns a copy, so callers can iterate or modify the result without touching the managed
		// list.
		return new ArrayList<IncidentFrame>(incidentFrames);
	}

	public void add( IncidentFrame newIncident )
	{
		// The position is computed and the frame is inserted under one lock, so the overlap checks
		// see the same list the frame joins. Computing before adding keeps the new frame from
		// being tested against itself.
		synchronized (incidentFrames) 
		{
			Point newPoint = getNextPosition(newIncident);
			curX = (int)newPoint.getX();
			curY = (int)newPoint.getY();
			
			newIncident.setLocation(curX, curY);
			
			incidentFrames.add(newIncident);
		}
	}
	
	public void removeIncidentFrameFromList( IncidentFrame incident )
	{
		// Same-column frames, sorted by y, are collected before removal. The removed frame is then
		// taken out of that list, so it cannot match itself when the gap is closed.
		List frames = findAllAdjcentTo(incident);
		frames.remove(incident);
		
		synchronized (incidentFrames) 
		{
			incidentFrames.remove(incident);
		}
		
		// Frames chained below the removed frame move up by its height plus one pixel. For
		// example, a removed frame with currHeight 100 lets the frame attached below it rise 101
		// pixels.
		moveUpFramesAfterBounds( frames, incident.getBounds(), (incident.getCurrHeight()+1) );
	}
	
	public void addInvitation(final InvitationFrame newInvitation)
	{
		// A veto of selection is silently ignored; the invitation is still registered.
		try
		{
			newInvitation.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
		}
		
		synchronized (invitationFrames) 
		{
			invitationFrames.add(newInvitation);
			
			// A clip starts only if none is already playing and the configuration says remote.
			// Later invitations reuse the running player.
			if(alertPlayer == null && isRemote) {
				initAndPlayAlert();
			}
		}
	}
	
	/**
	 * Clears both lists and the placement cursor. It neither disposes frames nor stops the alert
	 * player.
	 */
	public void resetInternal()
	{
		curX = 0;
		curY = 0; 
		
		synchronized (incidentFrames) 
		{
			incidentFrames.clear();
		}

		synchronized (invitationFrames) {
			invitationFrames.clear();
		}
	}
	
	public void removeInvitation(IncidentMLNode incident)
	{
		// The invitation is found through the incident frame. If no incident frame matches,
		// nothing changes; if the frame exists but has no invitation, only its invited flag is
		// cleared.
		IncidentFrame incFrame = getIncidentFrame(incident);
		if(incFrame != null) 
		{
			InvitationFrame invFrame = getInvitationFrame(incFrame);
			
			if ( invFrame != null )
			{
				invFrame.setVisible(false);
				
				synchronized (invitationFrames) 
				{
					invitationFrames.remove(invFrame);
					
					// stop, deallocate and close release the media resources. Setting the field to
					// null lets the next invitation start a fresh player.
					if(alertPlayer != null && invitationFrames.size() == 0) 
					{
						alertPlayer.stop();
						alertPlayer.deallocate();
						alertPlayer.close();
						alertPlayer = null;
					}
				}
				// Disposal happens after the lock is released.
				invFrame.dispose();
			}
			
			incFrame.setBeingInvited( false );
		}
	}
	
	public void removeInvitation(final IncidentNode incident, String endPtUri)
	{
		// Only the first invitation whose incident equals the given node is handled; the loop then
		// breaks. The lock order here is invitationFrames, then incidentFrames.
		synchronized (invitationFrames) 
		{
			InvitationFrame invFrame = null;
			Iterator iter = invitationFrames.iterator();
			while (iter.hasNext()) 
			{
				final InvitationFrame tempInvFrame = ( InvitationFrame ) iter.next();
				if (incident.equals(tempInvFrame.getIncident())) 
				{
					invFrame = tempInvFrame;
					
					// The frame is hidden and disposed immediately, but it stays in the list until
					// the deferred task runs.
					invFrame.setVisible(false);
					invFrame.dispose();
					invFrame = null;
					
					// Removal and the alert check are deferred to the Swing event thread, which
					// takes the invitation lock again. Until that task runs, the list size and the
					// alert still reflect the disposed frame.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							synchronized (invitationFrames) 
							{
								invitationFrames.remove( tempInvFrame );
								stopAlertIfNoInvitations();
							}
						}
			        });
					
					String incidentAlias = incident.getAlias();
					synchronized (incidentFrames) 
					{
						Iterator frameIter = incidentFrames.iterator();
						while(frameIter.hasNext())
						{
							IncidentFrame frame =
								(IncidentFrame)frameIter.next();
							// Incident frames are matched here by alias string rather than by
							// node, so every frame whose name equals the alias has its invited
							// flag cleared.
							if(frame.getIncidentName().equals(incidentAlias))
							{
								frame.setBeingInvited( false );
							}
						}
					}
					
					break;
				}
			}
		}
	}
	
	/**
	 * Linear search comparing each invitation's incident node with the frame's ML node. It returns
	 * the first match, or null when there is none.
	 */
	public InvitationFrame getInvitationFrame(IncidentFrame incident)
	{
		InvitationFrame foundInvitation = null;
		synchronized (invitationFrames) 
		{
			Iterator iter = invitationFrames.iterator();
			while (iter.hasNext()) 
			{
				InvitationFrame tempInvFrame = (InvitationFrame) iter.next();
				if (tempInvFrame.getIncidentNode().equals(incident.getMLNode())) 
				{
					foundInvitation = tempInvFrame;
					break;
				}
			}
		
			return foundInvitation;
		}
	}
	


	/**
	 * Removal, the alert check and disposal all run under the invitation lock.
	 */
	public void removeInvitation(InvitationFrame invFrame)
	{
		synchronized (invitationFrames) 
		{
			invitationFrames.remove( invFrame );
			stopAlertIfNoInvitations();
			invFrame.dispose();
		}
	}

	/**
	 * Callers hold the invitationFrames lock, so the size check and the release of the player
	 * cannot interleave with an add.
	 */
	private void stopAlertIfNoInvitations()
	{
		if(alertPlayer != null && invitationFrames.size() == 0) 
		{
			alertPlayer.stop();
			alertPlayer.deallocate();
			alertPlayer.close();
			alertPlayer = null;
		}
	}

	


	/**
	 * Creates a new {@link Point} for the given IncidentFrame.
	 */
	public Point getNextPosition( IncidentFrame incFrame )
	{
		if(logger.isDebugEnabled()) {
			logger.debug("current column = " + incFrame.getColumnSizeByWorkspace());
		}
		// One candidate slot per column, each being the first free top found by
		// getVerticalPosByColumn. At least one column is required, because yPos[0] is read below.
		Point[] yPos	= new Point[incFrame.getColumnSizeByWorkspace()];
		
		for( int i=0;i<yPos.length;i++ )
		{
			yPos[i] = getVerticalPosByColumn( incFrame, i );
		}
		
		int minX 				= yPos[0].x;
		int minY				= yPos[0].y;
		int columnIndex			= 0;
		// Picks the smallest y. The strict comparison sends ties to the lower column, so tops of
		// 205, 101 and 101 choose column 1.
		for( int i=0;i<yPos.length;i++ )
		{
			if( minY > yPos[i].y )
			{
				minX 			= yPos[i].x;
				minY 			= yPos[i].y;
				columnIndex		= i;
			}
		}
		
		// A top of 0 means the column had no frame at its top. The x is then recomputed so the
		// frame clears the right edges of frames in the previous column.
		if( minY == 0 )
		{
			minX 			= getMinHorizontalPosByColumn( incFrame, columnIndex );
		}

		Point ret 			= new Point( minX, minY );
		
		ret 	= validateLocation(incFrame, ret);
		
		return ret;
	}
	

	/**
	 * newPoints shifts p in place by (2,2), so each shift, including those made inside the
	 * recursive call, carries over to the frames checked after it; the recursive call's return
	 * value is not used. Example: an existing frame spans y 0–100 and the candidate sits at y=99,
	 * so one shift moves it to y=101 and it no longer overlaps.
	 */
	private Point validateLocation(	JInternalFrame frame, Point p)
	{
		int w	= (int)frame.getSize().getWidth();
		int h	= (int)frame.getSize().getHeight();

		for ( JInternalFrame existingFrame : incidentFrames )
		{
			Rectangle r1	= existingFrame.getBounds();
			Rectangle r2	= new Rectangle(p.x, p.y, w, h);
			
			if( doOverlap(r1, r2) )
			{
				p = newPoints( p );
				validateLocation( frame, p );
			}
		}
		return p;
	}

	/**
	 * Uses strict comparisons, so rectangles that only share an edge (A.maxX 300, B.x 300) do not
	 * count as overlapping.
	 */
	private boolean doOverlap(Rectangle RectA, Rectangle RectB)
	{
		return	((RectA.x < RectB.getMaxX()) && (RectA.getMaxX() > RectB.x) &&
				 (RectA.y < RectB.getMaxY()) && (RectA.getMaxY() > RectB.y))  ;
			
	}

	/**
	 * Mutates the given point and returns that same object.
	 */
	private Point newPoints( Point p )
	{
		p.x+=2;
		p.y+=2;
		
		return p;
	}
	
	/**
	 * Lowest bottom edge, y plus currHeight plus resizeToAdd, over all frames; returns 0 when
	 * there are none. Frames at y 0 (height 100) and y 101 (height 50) with resizeToAdd 20 give
	 * 171.
	 */
	public int getTotalHeight(int resizeToAdd)
	{
		int maxHeight = 0;
		synchronized (incidentFrames) {
			Iterator iter = incidentFrames.iterator();
			while (iter.hasNext()) {
				IncidentFrame frame = (IncidentFrame) iter.next();
				int frameHeight = frame.getLocation().y + frame.getCurrHeight() + resizeToAdd;
				if (frameHeight > maxHeight) {
					maxHeight = frameHeight;
				}
			}
		}
		return maxHeight;
	}

	private int getMinHorizontalPosByColumn( IncidentFrame incFrame, int columnIndex )
	{
		// The base x is the column index times the incoming frame's width; column 0 returns 0
		// directly.
		int xPos 	= columnIndex * incFrame.getWidth();
		
		if( columnIndex == 0 ) return xPos;
		else if( columnIndex>0 ) columnIndex-=1;
		
		List<IncidentFrame> frames		= findFramesAtColumn( columnIndex );
		
		synchronized (incidentFrames) 
		{
			Iterator<IncidentFrame> iter	= frames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame frame = iter.next();
				// xPos grows inside the loop, so the result is the greatest right edge among
				// previous-column frames plus VERTICAL_GAP, when that exceeds the base. With width
				// 300 and column 1, a frame at x=5 gives 306.
				if( (frame.getLocation().getX()+frame.getWidth()) > xPos )
				{
					xPos 	= ((int)frame.getLocation().getX()) + frame.getWidth() + VERTICAL_GAP;
				}
			}
		}
		
		return xPos;
	}
	
	/**
	 * Walks the column's frames top-down with a candidate span that starts at [0, height]. Any
	 * frame overlapping the span pushes it one pixel below that frame and takes that frame's x.
	 * The walk stops at the first frame that does not overlap, so the first gap large enough is
	 * used. Example: height 100, frames at y 0 (currHeight 100) and y 101 (currHeight 50) give top
	 * 152; frames at y 0 (50) and y 300 give top 51.
	 */
	private Point getVerticalPosByColumn( IncidentFrame incFrame, int columnIndex )
	{
		int frameTop 			= 0;
		int frameBottom			= incFrame.getHeight();
		List<IncidentFrame> frames		= findFramesAtColumn( columnIndex );
		// Stays at the column's base x only if no frame pushed the span.
		int xPos 				= columnIndex * incFrame.getWidth();
		
		synchronized (incidentFrames) 
		{
			Iterator<IncidentFrame> iter	= frames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame frame = iter.next();
				if( (frame.getLocation().getY() <= frameTop) && (frameTop<=(frame.getCurrHeight()+frame.getLocation().getY())) ||
					(frame.getLocation().getY() <= frameBottom) && (frameBottom<=(frame.getCurrHeight()+frame.getLocation().getY())) ||
					(frameTop<=frame.getLocation().getY()) && ((frame.getCurrHeight()+frame.getLocation().getY())<=frameBottom))
				{
					frameTop 		= ((int)(frame.getCurrHeight()+frame.getLocation().getY()))+1;
					frameBottom 	= frameTop+incFrame.getHeight();
					xPos			= (int)frame.getLocation().getX();
				}
				else break;
			}
		}
		
		return new Point( xPos, frameTop );	
	}
	
	
	/**
	 * Next free top in column 0; the x of the slot is dropped.
	 */
	public int getLeftFrames( IncidentFrame incFrame )
	{
		return getVerticalPosByColumn( incFrame, 0 ).y;
	}
	
	
	/**
	 * Next free top in column 1.
	 */
	public int getMidFrames( IncidentFrame incFrame )
	{
		return getVerticalPosByColumn( incFrame, 1 ).y;
	}
	
	/**
	 * Next free top in column 2.
	 */
	public int getRightFrames( IncidentFrame incFrame )
	{
		return getVerticalPosByColumn( incFrame, 2 ).y;
	}

	private List<IncidentFrame> findFramesAtColumn( int columnIndex )
	{
		List<IncidentFrame> list		= new ArrayList<IncidentFrame>();
		// A negative index yields an empty list.
		if( columnIndex < 0 ) return list;
		int width						= 0;
		
		for( IncidentFrame incFrame : incidentFrames )
		{
			width			= incFrame.getWidth();
			
			// Membership uses each frame's own width: with width 300, column 1 takes frames whose
			// x lies in [300, 600).
			if( (width*columnIndex)<=(incFrame.getLocation().getX())&&
					incFrame.getLocation().getX()<(width*(columnIndex+1)))
			{
				list.add( incFrame );
			}
		}
		
		sortByFrameHeight( list );
		
		return list;
	}
	
	
	/**
	 * Frames for which isSameColumn reports true, sorted by y.
	 */
	private List<IncidentFrame> findAllAdjcentTo( IncidentFrame frame )
	{
		List<IncidentFrame> list		= new ArrayList<IncidentFrame>();
		int x							= frame.getX();
		int width						= frame.getWidth();
		
		for( IncidentFrame incFrame : incidentFrames )
		{
			if( frame.isSameColumn( incFrame ) )
			{
				list.add( incFrame );
			}
		}
		
		sortByFrameHeight( list );
		
		return list;
	}	

	
	/**
	 * Sorts by y ascending, with nulls first. Collections.sort is stable, so frames with equal y
	 * keep their list order.
	 */
	private void sortByFrameHeight(List<IncidentFrame> list)
	{
		Collections.sort( list, new Comparator(){
				public int compare(Object o1, Object o2) 
				{
					IncidentFrame f1 = (IncidentFrame) o1;
					IncidentFrame f2 = (IncidentFrame) o2;
					
					if( (f1 == null) && (f2==null) )
					{
						return 0;
					}
					if( f1 == null )
					{
						return -1;
					}
					if( f2 == null )
					{
						return 1;
					}

					// The y difference is truncated to int, which is exact for whole-pixel
					// locations.
					return (int)(f1.getLocation().getY() - f2.getLocation().getY());
				}
				
			} );

	}
	
	public void orderWindows( final IncidentFrame resizedFrame, final boolean maximize, final int size )
	{
		List frames = findAllAdjcentTo( resizedFrame );
		// Growing pushes frames below down. Shrinking pulls the chain below up by size.
		if( maximize )
		{
			bumpDownFrameIfNeeded( frames, resizedFrame );
		}
		else
		{
			frames.remove( resizedFrame );
			
			// The bounds are extended by size so that adjacency is tested against the bottom edge
			// at height plus size. With y 0, height 30 and size 70, a neighbour attached at the
			// height-100 edge rises by 70.
			Rectangle bounds	= new Rectangle( resizedFrame.getBounds() );
			bounds.setSize((int)bounds.getWidth(), (int)bounds.getHeight()+size);
			
			moveUpFramesAfterBounds( frames, bounds, size );
		}

	}
	
	private void moveUpFrameIfNeeded(List frames, IncidentFrame resizedFrame, int size)
	{
		IncidentFrame movedFrame 		= null;
		int posY						= resizedFrame.getLocation().y;
		Iterator iter					= frames.iterator();

		while( iter.hasNext() )
		{
			IncidentFrame frame			= ( IncidentFrame ) iter.next();
			if( frame.equals(resizedFrame) ) continue;
			
			if( posY <= frame.getLocation().getY() ) 
			{
				if( resizedFrame.isAttachedBelowBy( frame, size ) ) 
				{
					frame.setLocation(frame.getLocation().x, frame.getLocation().y - size);
					movedFrame = frame;
					break;
				}
			}
		}
		
		if( movedFrame != null )
		{
			moveUpFrameIfNeeded( frames, movedFrame, size );
		}
	}
	
	/** 
	 * Move up frames after the bounds frame.
	 */
	private void moveUpFramesAfterBounds( final List frames, final Rectangle bounds,  final int pixel )
	{
		Rectangle movedFrame 			= null;
		int posY						= (int)bounds.getY();
		Iterator iter					= frames.iterator();

		while( iter.hasNext() )
		{
			IncidentFrame neigbour			= ( IncidentFrame ) iter.next();
			// Skips the frame whose bounds define the current edge.
			if( neigbour.getBounds().equals(bounds) ) continue;
			
			if( posY <= neigbour.getLocation().getY() ) 
			{
				// Moves only the first neighbour that GuiUtils reports as vertically adjacent,
				// with tolerance argument 2, to the current bounds; the recursion then follows the
				// chain.
				if( GuiUtils.isAdjacentVerticallyBy( bounds, neigbour.getBounds(), 2 ) )
				{
					// Bounds are captured before the move, so the next frame is tested against the
					// edge it was attached to.
					movedFrame			= neigbour.getBounds();
					
					neigbour.setLocation(neigbour.getLocation().x, neigbour.getLocation().y - pixel);
					
					break;
				}
			}
		}
		
		if( movedFrame != null )
		{
			moveUpFramesAfterBounds( frames,  movedFrame, pixel );
		}
	}
	
	/**
	 * Bumps down the frames below the resized frame that have no gap to it.
	 */
	private void bumpDownFrameIfNeeded(List frames, IncidentFrame resizedFrame) {

		// Uses currHeight, so a frame at y 0 with currHeight 200 places the next frame at 201.
		int bottom 		= resizedFrame.getY()+resizedFrame.getCurrHeight();
		boolean belowMe	= false;
		Iterator iter						= frames.iterator();

		while( iter.hasNext() )
		{
			IncidentFrame frame = ( IncidentFrame ) iter.next();
			// The list is sorted by y, so every entry after the resized frame counts as below it.
			if( !belowMe && frame.equals(resizedFrame) )
			{
				belowMe = true;
				continue;
			}
			
			if( belowMe && (!resizedFrame.hasGapBelow( frame )) )
			{
				// Only the first frame without a gap is pushed. The recursion from it then pushes
				// the frame attached to it.
				frame.setLocation(frame.getX(), bottom+1);
				
				bumpDownFrameIfNeeded( frames, frame );
				
				break;
			}
		}
	}

	/**
	 * Matches by IncidentNode equality against each frame's incident.
	 */
	public boolean alreadyExists(IncidentNode incident)
	{
		synchronized (incidentFrames) 
		{
			Iterator iter = incidentFrames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame incFrame = ( IncidentFrame ) iter.next();
				if( incident.equals(incFrame.getIncident()) )
				{
					return true;
				}
			}
			return false;
		}
	}

	
	/**
	 * Matches by ML node, calling equals on the frame's node.
	 */
	public boolean isExists(IncidentMLNode incident)
	{
		synchronized (incidentFrames) 
		{
			Iterator iter = incidentFrames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame incFrame = ( IncidentFrame ) iter.next();
				if( incFrame.getMLNode().equals(incident) )
				{
					return true;
				}
			}
			return false;
		}
	}
	

	public IncidentFrame get( IncidentNode incident )
	{
		synchronized (incidentFrames) 
		{
			Iterator iter = incidentFrames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame incFrame = ( IncidentFrame ) iter.next();
				// A null incident never matches, so null is returned.
				if( incident != null && incident.equals(incFrame.getIncident()) )
				{
					return incFrame;
				}
			}
			
			return null;
		}
	}
	
	public IncidentFrame getIncidentFrame( IncidentMLNode incident )
	{
		IncidentFrame ret = null;
		synchronized (incidentFrames) 
		{
			Iterator iter = incidentFrames.iterator();
			while( iter.hasNext() )
			{
				IncidentFrame incFrame = ( IncidentFrame ) iter.next();
				if( incFrame.getMLNode().equals(incident) )
				{
					ret = incFrame;
					break;
				}
			}
		}
		return ret;
	}	
	
	/**
	 * Returns the first selected frame in insertion order, or null.
	 */
	public IncidentFrame getSelected()
	{
		Iterator iter = incidentFrames.iterator();
		while( iter.hasNext() )
		{
			IncidentFrame incFrame = ( IncidentFrame ) iter.next();
			if( incFrame.isSelected() )
			{
				return incFrame;
			}
		}
		
		return null;
	}
	
	public List<InvitationFrame> getInvitationFrames()
	{
		return new ArrayList<InvitationFrame>(invitationFrames);
	}
	
	/**
	 * Resolves against frames in forward list order.
	 */
	public void resolveCollision(JInternalFrame frame) {
		checkCollision(frame, false);
	}
	
	private void checkCollision( JInternalFrame frame, boolean isReserve )
	{
		// At most one overlapping frame is handled per call, since every handled branch breaks out
		// of the loop.
		int movedLeft			= frame.getLocation().x;
		int movedTop			= frame.getLocation().y;
		int movedRight			= movedLeft + frame.getWidth();
		int movedBottom			= movedTop + frame.getHeight();
		
		// Frames narrower than 200 and shorter than 100 are tested as if they were 300×275.
		if ( frame.getWidth() < 200  && frame.getHeight() < 100 )
		{
			movedRight = movedLeft + 300; //move this into configuration
			movedBottom = movedTop + 275; //move this into configuration
		}
		
		// The first frame in iteration order that matches any case is the only one acted on, so
		// isReserve changes which frame wins.
		Iterator iter			= incidentFrames.iterator();
		if( isReserve )
		{
			iter = new ReverseIterator( iter );
		}
		
		while( iter.hasNext() )
		{
			IncidentFrame incFrame = ( IncidentFrame ) iter.next();
			if( incFrame.equals(frame) ) continue;

			int left = incFrame.getX();
			int top = incFrame.getY();
			int right = left + incFrame.getWidth();
			int bottom = top + incFrame.getHeight();
			
			// detect overlapping; if overlapped, move the moved frame next to the overlapped one.
			// case 1 : moved frame top left is inside incFrame
			if( (movedLeft >= left) && ((movedLeft+1) <= right) && (movedTop >= top) && ( (movedTop+1) <= bottom ))
			{
				// compare overlapping x and y
				if( compareOverLapping( right - movedLeft, bottom - movedTop, incFrame.getWidth(), incFrame.getHeight() ) == X_AXIS )
				{
					logger.debug("case 1: top left/bottom right - move to down");
					moveNAlignLeft( DOWN, incFrame, frame );
				}
				else
				{
					logger.debug("case 1: top left/bottom righ - move to right");
					moveNAlignTop( RIGHT, incFrame, frame );
				}
				collisionCount++;
				
				break;
			}
			// case 2 : moved frame top right is inside incFrame
			else if( ((movedRight-1) >= left) && (movedRight <= right) && (movedTop >= top) && ( (movedTop+1) <= bottom ))
			{
				// compare overlapping x and y
				if( compareOverLapping( movedRight - left, bottom - movedTop, incFrame.getWidth(), incFrame.getHeight() ) == X_AXIS )
				{
					logger.debug("case 2: top left/bottom right - move to down");
					moveNAlignLeft( DOWN, incFrame, frame );
					collisionCount++;
				}
				else
				{
					// The branch requires room for a 300-pixel slot left of the anchor; otherwise
					// the frame returns to its last recorded point. The move itself uses the
					// frame's actual width.
					if( left - 300 >= 0 )
					{
						logger.debug("case 2: top left/bottom right - move to left");
						moveNAlignTop( LEFT, incFrame, frame );
						collisionCount++;
					}
					else
					{
						logger.debug("case 2: top left/bottom right - move to left.. collision, go back");
						Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
						frame.setLocation(framePoint);
					}
				}
				
				break;
			}
			// case 3 : moved frame bottom right is inside incFrame
			else if( ((movedRight-1) >= left) && (movedRight <= right) && ((movedBottom-1) >= top) && ( (movedBottom) <= bottom ))
			{
				// compare overlapping x and y
				if( compareOverLapping( movedRight - left, movedBottom - top, incFrame.getWidth(), incFrame.getHeight() ) == X_AXIS )
				{
					// Moving above the anchor must not put the frame past the top edge.
					if( top - frame.getHeight() >= 0 )
					{
						logger.debug("case 3: top left/bottom right - move to top");
						moveNAlignLeft( UP, incFrame, frame );
						collisionCount++;
					}
					else
					{
						logger.debug("case 3: top left/bottom right - move to top.. collision, go back");
						Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
						frame.setLocation(framePoint);
					}
				}
				else
				{
					if( left - 300 >= 0 )
					{
						logger.debug("case 3: top left/bottom right - move to left");
						moveNAlignTop( LEFT, incFrame, frame );
						collisionCount++;
					}
					else
					{
						logger.debug("case 3: top left/bottom right - move to left.. collision, go back");
						Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
						frame.setLocation(framePoint);
					}
				}
				
				break;
			}
			// case 4 : moved frame bottom left is inside incFrame
			else if( (movedLeft >= left) && ((movedLeft+1) <= right) && ((movedBottom-1) >= top) && ( (movedBottom) <= bottom ))
			{
				// compare overlapping x and y
				if( compareOverLapping( right - movedLeft, movedBottom - top, incFrame.getWidth(), incFrame.getHeight() ) == X_AXIS )
				{
					if( top - frame.getHeight() >= 0 )
					{
						logger.debug("case 4: top left/bottom right - move to top");
						moveNAlignLeft( UP, incFrame, frame );
						collisionCount++;
					}
					else
					{
						logger.debug("case 4: top left/bottom right - move to top.. collision, go back");
						Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
						frame.setLocation(framePoint);
					}
				}
				else
				{
					logger.debug("case 4: top left/bottom right - move to right");
					moveNAlignTop( RIGHT, incFrame, frame );
					collisionCount++;
				}
				break;
			}
			
			// too many collisions - go back to the previous location
			if(collisionCount >= 2)
			{
				logger.debug("Collision detected - go back");
				Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
				// With no recorded point, the frame goes to the origin.
				if(framePoint == null) framePoint = new Point();
				frame.setLocation(framePoint);
				
				collisionCount=0;
				break;
			}
			/********* case 1 ***********/
			// case 1 : incFrame top left is inside the moved frame.. reposition the moved window to the left, else go back to previous location
			else if( (left >= movedLeft) && ((left+1) <= movedRight) && (top >= movedTop) && ( (top+1) <= movedBottom ))
			{
				logger.debug("case 1: top left/bottom right #2");
				// Places the moved frame 300 pixels left of the other frame, keeping its own top,
				// if that stays at x 0 or more.
				if( left - 300 >= 0 )
				{
					// reshape with the frame's own width and height acts as a move.
					frame.reshape((left - 300), movedTop, frame.getWidth(), frame.getHeight());
					collisionCount++;
				}
				else
				{
					Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
					frame.setLocation(framePoint);
				}
				break;
			}
			/********* case 2 ***********/
			// case 2 : incFrame top right is inside the moved frame.. reposition the moved window to the right
			else if( ((right-1) >= movedLeft) && (right <= movedRight) && (top >= movedTop) && ( (top+1) <= movedBottom ))
			{
				logger.debug("case 2: top right/bottom left #2");
				// Puts the moved frame's left edge on the other frame's right edge.
				frame.reshape(right, movedTop, frame.getWidth(), frame.getHeight());
				collisionCount++;
				break;
			}
			/********* case 3 ***********/
			// case 3 : incFrame bottom right is inside the moved frame.. reposition the moved window to the right
			else if( ((right-1) >= movedLeft) && (right <= movedRight) && ((bottom-1) >= movedTop) && (bottom <= movedBottom ))
			{
				logger.debug("case 3: bottom right / top left #2");
				frame.reshape(right, movedTop, frame.getWidth(), frame.getHeight());
				collisionCount++;
				break;
			}
			/********* case 4 ***********/
			// case 4 : incFrame bottom left is inside the moved frame.. reposition the moved window to the left
			else if( (left >= movedLeft) && ((left+1) <= movedRight) && ((bottom-1) >= movedTop) && ( (bottom) <= movedBottom ))
			{
				logger.debug("case 4: bottom left / top right #2");
				if( left - 300 >= 0 )
				{
					frame.reshape((left - 300), movedTop, frame.getWidth(), frame.getHeight());
					collisionCount++;
				}
				else
				{
					Point framePoint = ((IncidentFrame)frame).getLastFramePoint();
					frame.setLocation(framePoint);
				}
				break;
			}
		}

	}
   
    public void unselectPatch()
    {
		// Clears icom and tx selection on every frame by calling the click handlers with a null
		// event.
		Iterator iter	= incidentFrames.iterator();
		while( iter.hasNext() )
		{
			IncidentFrame frame = ( IncidentFrame ) iter.next();
			if( frame.isIcomSelected() )
			{
				frame.mouseClickedSelectIcom( null );
			}
			if( frame.isTxSelected() )
			{
				frame.mouseClickedSelectTx( null );
			}			
		}
    	
    }
    
    
    private int compareOverLapping( int eclipsedX, int eclipsedY, int width, int height )
    {
    	// Compares overlap fractions. An anchor of 300×200 overlapped by 250 horizontally and 50
    	// vertically gives 0.83 ≥ 0.25, so X_AXIS, and the callers then separate the frames
    	// vertically.
    	return  ((float)eclipsedX)/width>=((float)eclipsedY)/height?X_AXIS:Y_AXIS;
    }
    
    
    /**
     * 
     * @param direction - direction to move the window
     * @param anchor - the secondary window
     * @param movedFrame - the primary moved window.
     */
    private void moveNAlignTop( int direction, JInternalFrame anchor, JInternalFrame movedFrame )
    {
    	int alignTop 			= anchor.getLocation().y;
    	int frameWidth			= movedFrame.getWidth();
    	int anchorWidth			= anchor.getWidth();
    	
    	// LEFT puts the moved frame's right edge on the anchor's left edge, and RIGHT puts its
    	// left edge on the anchor's right edge. With anchor x 400, width 300 and moved width 300,
    	// this gives 100 or 700. Other directions do nothing.
    	if( LEFT == direction )
    	{
        	Point newPoint 			= new Point( anchor.getLocation().x - frameWidth,  alignTop );
        	movedFrame.setLocation( newPoint );
    	}
    	else if( RIGHT == direction )
    	{
        	Point newPoint 			= new Point( anchor.getLocation().x + anchorWidth,  alignTop );
        	movedFrame.setLocation( newPoint );
    	}
    	
    }
    
    
    private void moveNAlignLeft( int direction, JInternalFrame anchor, JInternalFrame movedFrame )
    {
        int alignLeft 			= anchor.getLocation().x;
        int movedFrameHeight	= movedFrame.getHeight();
    	int anchorHeight		= anchor.getHeight();    	
    	
        Point newPoint 			= null;
    	// UP sets the moved frame's bottom on the anchor's top. DOWN places it one pixel below the
    	// anchor's bottom, keeping its size.
    	if( UP == direction )
    	{
    		newPoint 			= new Point( alignLeft, anchor.getLocation().y - movedFrameHeight );
        	movedFrame.setLocation( newPoint );
    	}
    	else if (DOWN == direction)
    	{
    		newPoint 			= new Point ( alignLeft, anchor.getLocation().y + anchorHeight + 1 );
    		movedFrame.reshape (alignLeft, anchor.getLocation().y + anchorHeight + 1, movedFrame.getWidth(), movedFrameHeight);
    	}
    }
    
    
    /**
     * Static, so the value is shared by all instances.
     */
    public int getCollisionCount()
    {
    	return collisionCount;
    }
    
    
    public void resetCollisionCount()
    {
    	collisionCount = 0;
    }


	@Override
	public void finalize()  {
		// Clears and nulls both lists, after which no other method can be used on this manager.
		incidentFrames.clear();
		incidentFrames = null;
		invitationFrames.clear();
		invitationFrames = null;
	}


	public void update(Observable o, Object arg) {
		// A null argument is ignored; any other argument must be an ObserverMessage.
		if(arg != null) {
			ObserverMessage oMsg = (ObserverMessage)arg;
			if(ObserverMessage.Mode.ADD.equals(oMsg.getMode())) {
				AbstractTreeModelBase viewModel = (AbstractTreeModelBase)oMsg.getArguments().get(0);
				MLJTreeBase tree = (MLJTreeBase)viewModel.getJTree();
				// Only frames open now are registered with the tree.
				for( IncidentFrame frame : incidentFrames ) {
					tree.getComponentAdapter().addGhostDropListener(frame.getGhostDropListener());
				}
			}
		}
	}


	private void initAndPlayAlert() {
		// On any failure the error is logged and alertPlayer stays null, so the next invitation
		// tries again.
		try {
			alertPlayer =
				GuiUtils.createMediaPlayer(alertURL, true);
			
			alertPlayer.start();
			
		} catch (NoDataSourceException e) {
			logger.error("Alert audio can not be found");
		} catch (NoPlayerException e) {
			logger.error("", e);
		} catch (CannotRealizeException e) {
			logger.error("", e);
		} catch (IOException e) {
			logger.error("", e);
		}
	}
}
