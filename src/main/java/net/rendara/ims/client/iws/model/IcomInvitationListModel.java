/*
 * Keeps the pending patch invitations (ClientIwsEvent objects) shown in a JList as one shared
 * model, and turns the user's choices into accept or leave messages sent through IwsApp. Events
 * enter through addIcomEvent and leave by patch URI, as whole sets, or by source and incident.
 * Every change to listData is followed by a contents-changed notice posted to the Swing event
 * thread. A second map groups events by IwsId so that a set removal can answer every patch of one
 * IwsId at once. The model also mirrors the JList selection in selectedSet and holds a half-second
 * timer that recolours a registered button.
 */
package net.rendara.ims.client.iws.model;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.integration.ClientIwsEvent;
import net.rendara.ims.client.iws.integration.ClientLogMsg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements ListModel to provide information for the ListControl component
 * in the Console GUI 
 */

public class IcomInvitationListModel implements ListModel, ListSelectionListener 
{
	/**
	 * Invitation events in display order; also the lock for adding and removing, and read by index
	 * through getSize and getElementAt.
	 */
	private List listData;
	private JButton listenedButton;
	/**
	 * Each 500 ms tick swaps listenedButton between magenta and green, and any other colour
	 * becomes magenta on the first tick; removeIcomEventForPatch stops it once the list is empty.
	 */
	private Timer buttonFlashTimer;
	/**
	 * Starts as a detached JList so removeIcomEventForPatch has something to clear before
	 * setMyList attaches the real one.
	 */
	private JList myList = new JList();
	/**
	 * Maps an IwsId to a Vector of its invitation events; filled by addTopatchInviteEvents and
	 * drained by removIcomEvents.
	 */
	private Map patchInviteEvents;
	private Set selectedSet ;
	private static IcomInvitationListModel listModel;
	private List listModelListeners;
	private static Log log = LogFactory.getLog(IcomInvitationListModel.class);
	
	public static IcomInvitationListModel getInstance(){
		if(listModel == null){
			listModel = new IcomInvitationListModel();
		}
		return listModel;
	}
	
	private IcomInvitationListModel(){
		listData = new ArrayList();		
		selectedSet = new HashSet();
		listModelListeners = new ArrayList();
		patchInviteEvents = new HashMap();
		buttonFlashTimer = new Timer(500, new ActionListener(){
			public void actionPerformed(ActionEvent evt){
					if(listenedButton!=null){						
						if(listenedButton.getBackground().equals(Color.MAGENTA)){							
							listenedButton.setBackground(Color.GREEN);
						}else{
							listenedButton.setBackground(Color.MAGENTA);	
						}
					}
				}
		});
	}

	public void addIcomEvent(ClientIwsEvent icomEvent){
		
		synchronized (listData){
			listData.add(icomEvent);
			fireIcomInvitationChangeEvent();
		}
	}
	
	public void removeIcomEvent(ClientIwsEvent icomEvent, boolean accept){
		synchronized (listData){
			ClientIwsEvent eventCopy = null;
			int i=0;
			// i advances only at the end of each pass, so after break it holds the index of the
			// first event with the same patch URI.
			for(Iterator iter=listData.iterator();iter.hasNext();i++){
				ClientIwsEvent iwsEvent = (ClientIwsEvent)iter.next();
				if(iwsEvent.getPatchURIString().equals(icomEvent.getPatchURIString())){
					eventCopy = iwsEvent;
					break;
				}
			}
			if(eventCopy!=null){				
				listData.remove(i);				
			}
			fireIcomInvitationChangeEvent();
		}
		
		// The reply is sent after the lock is released, for the given event's patch URI, whether
		// or not a matching entry was found.
		if(accept){
			IwsApp.getInstance().sendEventPatchAccept(icomEvent.getPatchURIString());
		}else{
			IwsApp.getInstance().sendEventPatchLeave(icomEvent.getPatchURIString());
		}
	}
	
	public void removeIcomEventForPatch(String patchUri){
		log.debug("Enter removeIcomEventForPatch patch id: "+patchUri);
		ClientIwsEvent icomEvent = null;
		boolean removed=false;
		synchronized (listData){
			// Several entries can share a patch URI, so after a removal i steps back to check the
			// element that slid into slot i. Example: URIs A, B, B, C with patchUri B remove index
			// 1, then index 1 again.
			for(int i=0;i<listData.size();i++){
				icomEvent = (ClientIwsEvent)listData.get(i);
				log.debug("list has event: patch "+icomEvent.getPatchURIString()+":"+icomEvent.getPatchURIString()+" from agency "+icomEvent.getIwsId()+":"+icomEvent.getIwsURI());
				if(icomEvent.getPatchURIString().equals(patchUri)){
					listData.remove(i);
					i--;
					removed=true;
					ClientLogMsg logEvent = new ClientLogMsg(IwsConstant.LOG_INFO,"Invitation in patch :"+icomEvent.getPatchURIString()+" from agency "+icomEvent.getIwsId().intValue()+":"+icomEvent.getIwsURI()+" is deleted");
					logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
					IwsLogModel.getInstance().add(logEvent);
				}
			}			
		}
		
		if(removed){
			fireIcomInvitationChangeEvent();
			// Old selection indices may now point at other rows, so the selection is dropped.
			if(myList!=null && (!myList.isSelectionEmpty())){				
				myList.clearSelection();
			}
			// With no invitations left the flashing stops and the button stays orange;
			// listenedButton must have been set.
			if((listData.size()==0) && buttonFlashTimer.isRunning()){
				buttonFlashTimer.stop();
				listenedButton.setBackground(Color.ORANGE);
			}
		}
	}
	
	public void removIcomEvents(Set icomEvents, boolean accept){
		
		synchronized (listData){
			// All-or-nothing: if any event is missing from the list, nothing is removed, yet the
			// replies below are still sent.
			if(listData.containsAll(icomEvents)){
				listData.removeAll(icomEvents);				
				fireIcomInvitationChangeEvent();				
			}
		}
		
		if(accept){
			Iterator it=icomEvents.iterator();
			ClientIwsEvent icomEvent = null;
			while(it.hasNext()){
				icomEvent = (ClientIwsEvent)it.next();
				// Expects a Vector under each event's IwsId from addTopatchInviteEvents; every
				// patch in it is accepted, then the group is dropped so it is not answered twice.
				Vector patches = (Vector)patchInviteEvents.get(icomEvent.getIwsId());
				Iterator patchIt = patches.iterator();
				while(patchIt.hasNext()){
					ClientIwsEvent myEvent = (ClientIwsEvent)patchIt.next();
					IwsApp.getInstance().sendEventPatchAccept(myEvent.getPatchURIString());
				}
				patchInviteEvents.remove(icomEvent.getIwsId());
			}
		}else{
			Iterator it=icomEvents.iterator();
			ClientIwsEvent icomEvent = null;
			while(it.hasNext()){
				icomEvent = (ClientIwsEvent)it.next();
				// Same as the accept branch, but each grouped patch is left.
				Vector patches = (Vector)patchInviteEvents.get(icomEvent.getIwsId());
				Iterator patchIt = patches.iterator();
				while(patchIt.hasNext()){
					ClientIwsEvent myEvent = (ClientIwsEvent)patchIt.next();
					IwsApp.getInstance().sendEventPatchLeave(myEvent.getPatchURIString());
				}
				patchInviteEvents.remove(icomEvent.getIwsId());
			}
			
		}
		
	}
	
	/**
	 * Only locks on selectedSet; it picks every listed event whose IWS URI equals srcUri and whose
	 * patch URI yields incidentName.
	 */
	public void removeSelectedEvents(boolean accept, String srcUri, String incidentName){
		
		synchronized(selectedSet){
			List clientEvts = new ArrayList();
			for(Iterator iter=listData.iterator();iter.hasNext();){
				ClientIwsEvent evt = (ClientIwsEvent)iter.next();
				String evtIncName = IwsApp.getIncidentNameFromPatchUri(evt.getPatchURIString());
				if(evt.getIwsURIAsString().equals(srcUri) && evtIncName.equals(incidentName)){
					clientEvts.add(evt);
				}
			}
			// Matches are collected first because removeIcomEvent changes listData, which would
			// break the iterator above; each removal sends its own reply.
			for(Iterator iter2=clientEvts.iterator();iter2.hasNext();){
				ClientIwsEvent evt = (ClientIwsEvent)iter2.next();
				removeIcomEvent(evt,accept);
			}
		}
		
	}
	
	public Object[] getData(){
		return listData.toArray();
	}
	
	public Set getSelectedSet(){
		return selectedSet;
	}
	
	public void startIcomInviteEventEmulation(){
		Thread simulateThread = new Thread(
				new Runnable(){
					public void run(){
						try{
							// Adds one made-up invitation every 15 seconds until an interrupt or
							// any other exception ends the loop.
							while(true){
								Thread.sleep(15000);
								StringBuffer sb =  new StringBuffer("PATCH/");
								ClientIwsEvent event = new ClientIwsEvent(this);
								
								sb.append("Patch");
								// nextInt can be negative, so i runs from -4 to 4; for example -7
								// gives -2, patch URI PATCH/Patch-2/Patch-2 and IwsId -2.
								int i = new Random().nextInt()%5;
								sb.append(i);
								sb.append("/Patch");
								sb.append(i);
								event.setPatchURI(sb.toString());
								event.setIwsId(new Integer(i));
								sb.delete(0,sb.length());
								sb.append("IWS/Psap");
								sb.append(i);
								sb.append("IWS");
								sb.append(i);
								event.setIwsURI(sb.toString());
								IcomInvitationListModel.getInstance().addIcomEvent(event);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
				});
		simulateThread.start();		

	}

	public JButton getListenedButton() {
		return listenedButton;
	}

	public void setListenedButton(JButton listenedButton) {
		this.listenedButton = listenedButton;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {		
		return listData.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return listData.get(index);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		synchronized(listModelListeners){
			listModelListeners.add(l);
		}		
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
		synchronized(listModelListeners){
			listModelListeners.remove(l);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Emptied outside the lock, then refilled with all selected values; a non-JList source
		// leaves it empty.
		selectedSet.clear();
		if(e.getSource() instanceof JList){
			JList list = (JList)e.getSource();
			synchronized(selectedSet){
				Object selectedObjects[] = list.getSelectedValues();
				for(int i=0;i<selectedObjects.length;i++){
					selectedSet.add(selectedObjects[i]);
				}
			}
		}
	}
	
	private void fireIcomInvitationChangeEvent(){
	    SwingUtilities.invokeLater(new Runnable(){
	    	public void run(){
	    		// Built on the event thread, so it uses the size at that moment; the range spans
	    		// every row, ending at -1 for an empty list.
	    		ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()-1);
	    		for(int i=0;i<listModelListeners.size();i++){
					ListDataListener l = (ListDataListener)listModelListeners.get(i);
					  l.contentsChanged(e);
			  }
	    	};
	    });
	}

	public JList getMyList() {
		return myList;
	}

	/**
	 * Wires the shared model in as both data model and selection listener, which keeps selectedSet
	 * in step with the list.
	 */
	public void setMyList(JList myList) {
		this.myList = myList;
		this.myList.setModel(listModel);
		this.myList.addListSelectionListener(listModel);
	}
	
	public void addTopatchInviteEvents(ClientIwsEvent event){
		Vector inviteEvents;
		if(patchInviteEvents.containsKey(event.getIwsId())){
			inviteEvents=(Vector)patchInviteEvents.get(event.getIwsId());
			inviteEvents.add(event);
		}else{
			inviteEvents=new Vector();
			inviteEvents.add(event);
			patchInviteEvents.put(event.getIwsId(), inviteEvents);
		}
	}
	
	public void removeFrompatchInviteEvents(ClientIwsEvent event){
		// Drops the whole group for this event's IwsId, not only this event.
		patchInviteEvents.remove(event.getIwsId());
	}
}
