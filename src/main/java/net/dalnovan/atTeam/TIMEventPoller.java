/*
 * Keeps the endpoint list manager's talk-group lists in step with the ad hoc talk groups a TIM
 * server reports for the local IWS node. startTIMPolling runs this sync on a background thread
 * every 30 seconds until stopTIMPolling interrupts it, and loadAllAdhocTalkGroups runs it once on
 * the caller's thread. Each talk group gets a list keyed by its name plus its hashCode, filtered
 * to the group's member endpoint IDs, and lists whose keys are no longer reported are removed.
 * TGList, listMgr and iwsLocalNode are shared between the polling thread and callers.
 */
package net.dalnovan.atTeam;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.common.eplistview.model.MultiRootHierarchyModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.manager.ViewModelManager;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TIMEventPoller implements Tim{
	private static Log logger = LogFactory.getLog(TIMEventPoller.class);
	private Thread TIMThread;
	public TIMcommunicator TIM;
	/**
	 * Talk-group names from the latest TIM query; each poll or load replaces the whole list rather
	 * than editing it.
	 */
	List<String> TGList;
	private MLEndpointListManager listMgr;
	/**
	 * Fetched lazily from AppContext and kept once found; while it is null no sync takes place.
	 */
	private IwsMLNode iwsLocalNode;

	public TIMEventPoller(String TIMAddress)
	{
		TIM = new TIMcommunicator(TIMAddress);
		TGList = new ArrayList<String>();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	//      	TIM INTERFACE TALKGROUP INVITE CHECK & TAKE OFFLINE						  //
	////////////////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public boolean isInvitedAdhocTalkGroup(String talkGroupName) {
		// True only for a name absent from TGList whose TIM type is not "MANAGED": "Alpha" already
		// in TGList gives false, an absent MANAGED group gives false, any other absent group gives
		// true.
		boolean flag = true;
		if(!TGList.contains(talkGroupName))
		{
			if(TIM.getTalkGroupType(talkGroupName).equals("MANAGED"))
			{
				flag = false;	
			}
		}
		else
		{
			flag = false;
		}
		
		return flag;
	}
	
	public void startTIMPolling(){

		// Set before the thread starts because checkIfListExists reads this field without fetching
		// it again.
		listMgr = AppContext.instance().getEpListMgr();
		TIMThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Checked once per cycle; an interrupt arriving mid-sync still ends the loop,
				// since the next sleep throws at once and the catch sets the flag again.
				while(!Thread.currentThread().isInterrupted()){
					if (iwsLocalNode == null && AppContext.instance() != null) {
			        	iwsLocalNode = AppContext.instance().getLocalIws();
			      	}

					if(iwsLocalNode != null)
					{
						TGList = TIM.getEnpointAdhocTalkGroups(iwsLocalNode.getId());
						List<String> TGListHashs = new ArrayList<String>();
						for (String TalkGroup: TGList ) {
							// The list key is the name followed by its hashCode, e.g. "Alpha"
							// becomes "Alpha63357246"; the plain name stays the display name and
							// the TIM lookup key.
							StringBuilder TG =  new StringBuilder();
							TG.append(TalkGroup);
							TG.append(TalkGroup.hashCode());
							TGListHashs.add(TG.toString());
							
							// An existing list only has its filters refreshed; a new list must be
							// created first, and gets no filters if creation fails.
							if(checkIfListExists(TG.toString())){
								addFilterToList(TG.toString(), TalkGroup);
							} else {
								if(!createMultiRootCustomList(TG.toString(), TalkGroup, EndpointListTypeEnum.TALKGROUP)) {
									logger.error("Failed sdding multipleCustomList TalkGroup: " + TG.toString() + " the talkgroup " + TalkGroup);
								} else {
									logger.info("Adding TalkGroup: " + TG);
									addFilterToList(TG.toString(), TalkGroup);
								}
							}
						}
						// Every key built in this pass is kept, so a group TIM stops reporting
						// loses its list, and an empty TIM answer removes all talk-group lists.
						removeOldTalkGroupLists(TGListHashs);
					}
					try {
						Thread.sleep( 30000 );
					} catch(InterruptedException e) {
						logger.error("TIM Thread EventPoller 'Thread-TIMEventPoller' is being interrupt on its sleep to call TIM", e);	
						// keep the interrupt so the polling loop ends
						Thread.currentThread().interrupt();
					}
				}
			}
			
		}, "Thread-TIMEventPoller");
		TIMThread.start();
	}	
	
	private void removeOldTalkGroupLists(List<String> TIMTGList)
	{
		listMgr = AppContext.instance().getEpListMgr();
		List<String> DefinedTGList = listMgr.getAllTalkGroupList();
		for(String TG: DefinedTGList)
		{
			if(!TIMTGList.contains(TG))
			{
				logger.info("Removing talkGroup list: " + TG);
				listMgr.removeEndpointList(TG);				
			}
		}	
	}	
	
	@SuppressWarnings("deprecation")
	private void addFilterToList(String TG, String displayName) {
		
		listMgr = AppContext.instance().getEpListMgr();  
		// Members are ORed together, one ENDPOINT_ID equality criterion each.
		FilterSet filters = new FilterSet(TG);
		FilterSet oldCriterion = listMgr.getList(TG).getFilters();
		try {
			for (String EPFilter: TIM.getTalkGroupMembers(displayName)) {
				Criterion criterion = new Criterion(CriterionType.ENDPOINT_ID, CriterionOperator.equal, EPFilter);
				filters.add(criterion, CriterionOperator.or);
			}	
			// When TIM reports no members, a nested FilterSet named AgencyName is added instead of
			// leaving the set with no criteria.
			if(filters.getCriteriaCount() == 0){
				FilterSet agencyFilter = new FilterSet("AgencyName");
				filters.add(agencyFilter);					
			}		    
		} catch (NullPointerException e){
			logger.error("", e);
		} catch (InvalidArgumentException e) {
			logger.error("", e);
		}
		// Applying and reloading only on change keeps unchanged groups from being reloaded on
		// every 30-second poll.
		if(!filters.equals(oldCriterion))
		{
			listMgr.getList(TG).setFilters(filters);
			listMgr.reloadList(TG);		
			logger.info("Reloading TalkGroup: " + displayName);
		}
	}
	
	private boolean createMultiRootCustomList(String listName, String displayName, EndpointListTypeEnum type) {
	    MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
	    ViewModelManager modelManager = AppContext.instance().getViewModelMgr();

		boolean ret = false;
		if (!listMgr.isListExist(listName)) {
			List<ViewModel> list = modelManager.getAllModels();
			MultiRootHierarchyModel viewModel = null;
			// Picks the first multi-root hierarchy model whose first node is named after the list
			// type.
			for(ViewModel model: list){
				if(ViewModel.ViewType.MULTI_ROOT_HIERARCHY_MODEL.equals(model.getType()) && type.toString().equals(model.getFirstNode().getName())){
					viewModel = (MultiRootHierarchyModel)model;
					break;
				}
			}	
			
			// A failed addNode is only logged; the endpoint list is still created, observed by the
			// model and added as its base container.
			try {
				viewModel.addNode(listName, displayName, null);
			} catch (InvalidArgumentException ex) {
				logger.error("", ex);
			}
			listMgr.createEndpointList(listName, displayName, EndpointListTypeEnum.TALKGROUP);
			listMgr.addObserver(listName, viewModel);
			viewModel.addBaseContainer(listMgr.getList(listName));
			ret =  true;
		} else {
			// Reached when the list already exists; false makes the caller log an error and skip
			// filtering.
			logger.info("List " + displayName + " does not Exist. Should not get here.");
		}
		return ret;
	}
	
	private boolean checkIfListExists(String ListName){
		List<String> talkGroupList = listMgr.getAllTalkGroupList();
		if(talkGroupList.contains(ListName))
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public void stopTIMPolling(){
		// The loop stops after its current cycle, or at once if it is sleeping.
		TIMThread.interrupt();
	}
	
	@Override
	public void takeAllAdhocTalkGroupsOffline(){
		// Acts on the names from the most recent poll or load, not on the lists the manager
		// currently holds.
		if(TIM != null && TGList != null)
		{
			for(String _talkgroup: TGList)
			{
				TIM.takeTalkGroupOffline(_talkgroup);	
			}
		}
	}
	
	@Override
	public void loadAllAdhocTalkGroups() throws Exception {
		listMgr = AppContext.instance().getEpListMgr();  
		if (iwsLocalNode == null && AppContext.instance() != null) {
			iwsLocalNode = AppContext.instance().getLocalIws();
		}
		
		if(iwsLocalNode != null) {
			TGList = TIM.getEnpointAdhocTalkGroups(iwsLocalNode.getId());
			loadMenuWithList(TGList);
		}	
	}
	
	/**
	 * Repeats the poll loop's per-group steps once, including removal of lists for groups no
	 * longer reported.
	 */
	private void loadMenuWithList(List<String> TGList)
	{
		List<String> TGListHashs = new ArrayList<String>();
		for (String TalkGroup: TGList ) {
			StringBuilder TG =  new StringBuilder();
			TG.append(TalkGroup);
			TG.append(TalkGroup.hashCode());
			TGListHashs.add(TG.toString());

			if(checkIfListExists(TG.toString())){
				addFilterToList(TG.toString(), TalkGroup);
			} else {
				if(!createMultiRootCustomList(TG.toString(), TalkGroup, EndpointListTypeEnum.TALKGROUP)) {
					logger.error("Failed sdding multipleCustomList TalkGroup: " + TG.toString() + " the talkgroup " + TalkGroup);
				} else {
					logger.info("Adding TalkGroup: " + TG);
					addFilterToList(TG.toString(), TalkGroup);
				}
			}
		}
		removeOldTalkGroupLists(TGListHashs);		
	}
}
