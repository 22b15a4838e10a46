package net.rendara.ims.client.iws.guirevamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.client.iws.system.AgencyTreeNodeDndHandler;

public class IwsDialog extends JDialog {
	private JScrollPane agencyScroll = null;
	private JTree agencyJTree = null;

	private static IwsDialog iwsDialog = null;

	private static final int MIN_ALLOWED_WIDTH = 175;
	private static final int MIN_ALLOWED_HEIGHT = 25;
	private static final int TREE_ROW_HEIGHT = 24;
	
	public IwsDialog(JFrame jFrame) {

		super(jFrame, "Invite IWS");
		
		int width = getDialogWidth();
		int height = getDialogHeight();		
		setSize(new Dimension(width+10, height+TREE_ROW_HEIGHT));
		setBackground(new Color(99, 140, 206));
		initialize();
	}

	@SuppressWarnings("deprecation")
	private void initialize() {
		this.getContentPane().setLayout(new BorderLayout());
		setResizable(true);
		this.getContentPane().add(getJScrollPane(), BorderLayout.NORTH);
		
		setLocation(0, 0);
	}

	private JScrollPane getJScrollPane() {
		if (agencyScroll == null) {
			agencyScroll = new JScrollPane();
			agencyScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			agencyScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			agencyScroll.setSize(new Dimension(getDialogWidth(),getDialogHeight()));
			agencyScroll.setViewportView(getAgencyJTree());
		}
		return agencyScroll;
	}
	
	public Dimension getPreferredSize() { 
		Dimension dim = getSize();
		dim.height = getDialogHeight()+25;
		return dim; 
	}
	
	private JTree getAgencyJTree() {
		if (agencyJTree == null) {
			agencyJTree = new JTree() {
				public void paint(Graphics g) {
					Node node = (Node)getModel().getRoot();
					List agencies = node.getChildren();
					int i=0;
					Iterator iter = agencies.iterator();
					while ( iter.hasNext() ) {
						g.drawImage(IwsImages.AGENCY_BAR.getImage(),0,i,this);
						g.drawImage(IwsImages.AGNC_END_UP.getImage(),IwsDialog.this.getDialogWidth()-7,i,this);
						
						AgencyNode agencyNode = (AgencyNode)iter.next();
						List iwss = agencyNode.getChildren();
						if ( IwsAgencyTreeModel.getInstance().getJTree().isExpanded(agencyJTree.getClosestPathForLocation(0,i)) ) {
							g.drawImage(IwsImages.AGNC_END_DOWN.getImage(),IwsDialog.this.getDialogWidth()-7,i,this);
	
							Iterator iter2 = iwss.iterator();
							while ( iter2.hasNext() ) {
								ConsoleNode consoleNode = (ConsoleNode)iter2.next();
								i+=IwsDialog.TREE_ROW_HEIGHT;
								if ( iter2.hasNext() ) {
									g.drawImage(IwsImages.IWS_BAR.getImage(),0,i,this);
								} else {
									g.drawImage(IwsImages.IWS_BAR_BOT.getImage(),0,i,this);
									g.drawImage(IwsImages.IWS_BAR_END.getImage(),IwsDialog.this.getDialogWidth()-7,i,this);
								}
							}
						}
						i+=IwsDialog.TREE_ROW_HEIGHT;
					}
					while ( i < IwsDialog.getDialogHeight() ) {
						g.drawImage(IwsImages.IWS_BAR.getImage(),0,i,this);
						i+=IwsDialog.TREE_ROW_HEIGHT;
					}

					if ( getSize().height!=IwsDialog.getDialogHeight() ) {
						setPreferredSize( new Dimension(IwsDialog.this.getDialogWidth(),IwsDialog.getDialogHeight()) );
						revalidate();
					}
					super.paint(g);
				};
			};
			
			IwsAgencyTreeModel agencyTreeModel = IwsAgencyTreeModel.getInstance();
			agencyTreeModel.addTreeModelListener(
				new TreeModelListener() {
					@Override
					public void treeNodesChanged(TreeModelEvent e) {
						setSize(getPreferredSize());
					}
	
					@Override
					public void treeNodesInserted(TreeModelEvent e) {
						setSize(getPreferredSize());
					}
	
					@Override
					public void treeNodesRemoved(TreeModelEvent e) {
						setSize(getPreferredSize());
					}
	
					@Override
					public void treeStructureChanged(TreeModelEvent e) {
						Dimension scrollSize = agencyScroll.getSize();
						scrollSize.height = (getAgencyCount()*25)+25;
						agencyScroll.setSize(scrollSize);
						setSize(getPreferredSize());
					}
				}
			);
			agencyTreeModel.setJTree(agencyJTree);
			
			agencyJTree.putClientProperty("JTree.lineStyle", "None"); //$NON-NLS-1$ //$NON-NLS-2$
			agencyJTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			agencyJTree.setBackground(new Color(99, 140, 206));
			agencyJTree.setRootVisible(false);
			agencyJTree.setShowsRootHandles(false);
			agencyJTree.setOpaque(false);
			agencyJTree.setPreferredSize(new Dimension(getWidth()-5,getDialogHeight()-5));
			
			agencyJTree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					int x = evt.getX();
					int y  = evt.getY();
					TreePath clickedPath = agencyJTree.getClosestPathForLocation(x,y);
					Node node = (Node)IwsAgencyTreeModel.getInstance().getRoot();
					List agencies = node.getChildren();
					int i=0;
					Iterator iter = agencies.iterator();
					while ( iter.hasNext() ) {
						AgencyNode agencyNode = (AgencyNode)iter.next();
						if ( x < 16 && y-i < 14 ) {
							IwsAgencyTreeModel.getInstance().toggleOpenCloseRow(clickedPath);
							break;
						} else if ( IwsAgencyTreeModel.getInstance().getJTree().isExpanded(agencyJTree.getClosestPathForLocation(x,i)) ) {
							List iwss = agencyNode.getChildren();
							Iterator iter2 = iwss.iterator();
							while ( iter2.hasNext() ) {
								ConsoleNode consoleNode = (ConsoleNode)iter2.next();
								i+=IwsDialog.TREE_ROW_HEIGHT;
							}
						}
						i+=IwsDialog.TREE_ROW_HEIGHT;
					}
				}
			});
			
			MouseAdapter myMouseAdapter = new MouseAdapter() {
				public void mousePressed(MouseEvent e)  {
					TreePath clickedPath = agencyJTree.getClosestPathForLocation(e.getX(), e.getY());
					if ( clickedPath==null ) return;
					
					TreePath selectedPaths[] = agencyJTree.getSelectionPaths();
					if ( selectedPaths==null ) return;
					
					boolean isClickedPathSelected = false;
					for ( int i=0; i<selectedPaths.length; i++ ) {
						if ( selectedPaths[i].equals(clickedPath) ) {
							isClickedPathSelected = true;
							break;
						}
					}
					if ( isClickedPathSelected ) {
						e.consume();
					}
				}
			};
			agencyJTree.addMouseListener(myMouseAdapter);
			 
			for (int i = 0; i < agencyJTree.getRowCount(); i++)  {
				agencyJTree.expandPath(agencyJTree.getPathForRow(i));
			}

			AgencyTreeNodeDndHandler.getInstance().init(agencyJTree,DnDConstants.ACTION_COPY_OR_MOVE);
		}
		return agencyJTree;
	}
	
	public static IwsDialog getInstance(IncidentsFrame jFrame) {
		if ( iwsDialog==null  ) {
			iwsDialog = new IwsDialog(jFrame);
		}
		return iwsDialog;
	}
	
	private int getAgencyCount() {
		int rowCount = 0;
		RootNode root = (RootNode)IwsAgencyTreeModel.getInstance().getRoot();
		List agencyNodes = root.getChildren();
		Iterator iter = agencyNodes.iterator();
		while ( iter.hasNext() ) {
			AgencyNode agencyNode = (AgencyNode)iter.next();
			rowCount++;
			List channels = agencyNode.getChildren();
			Iterator iter2 = channels.iterator();
			while ( iter2.hasNext() ) {
				ConsoleNode iwsNode = (ConsoleNode)iter2.next();
				rowCount++;
			}
		}
		return rowCount;
	}
	
	private int getDialogWidth() {
		RootNode root = (RootNode)IwsAgencyTreeModel.getInstance().getRoot();
		FontMetrics consoleMetrics = getFontMetrics( new Font("Arial", Font.BOLD, 12) );
		FontMetrics agencyMetrics = getFontMetrics( new Font("Arial", Font.BOLD, 14) );
		int maxWidth = 0;
		List agencyNodes = root.getChildren();
		Iterator iter = agencyNodes.iterator();
		while ( iter.hasNext() ) {
			AgencyNode agencyNode = (AgencyNode)iter.next();
			List channels = agencyNode.getChildren();
			int length = agencyMetrics.stringWidth(agencyNode.getAlias())+25;
			if ( length>maxWidth ) {
				maxWidth = length;
			}
			Iterator iter2 = channels.iterator();
			while ( iter2.hasNext() ) {
				ConsoleNode iwsNode = (ConsoleNode)iter2.next();
				length = consoleMetrics.stringWidth(iwsNode.getAlias())+50;
				if ( length>maxWidth ) {
					maxWidth = length;
				}
			}
		}
		if ( maxWidth<MIN_ALLOWED_WIDTH ) {
			return MIN_ALLOWED_WIDTH;
		}
		return maxWidth;
	}
	
	public static int getDialogHeight() {
		RootNode root = (RootNode)IwsAgencyTreeModel.getInstance().getRoot();
		int height = 0;
		List agencyNodes = root.getChildren();
		Iterator iter = agencyNodes.iterator();
		while ( iter.hasNext() ) {
			AgencyNode agencyNode = (AgencyNode)iter.next();
			height+=IwsDialog.TREE_ROW_HEIGHT;
			List channels = agencyNode.getChildren();
			Iterator iter2 = channels.iterator();
			while ( iter2.hasNext() ) {
				ConsoleNode iwsNode = (ConsoleNode)iter2.next();
				height+=IwsDialog.TREE_ROW_HEIGHT;
			}
		}
		return height;
	}
}
