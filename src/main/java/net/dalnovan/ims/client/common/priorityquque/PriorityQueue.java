/*
 * Bounded list of Actor objects with the newest at the head and the oldest at the tail; after
 * push, pop and the remove methods, every remaining actor is restarted with its index as priority.
 * Each actor taken out by those methods is stopped, while removeAll stops and clears without
 * restarting anything. Capacity defaults to one, and a capacity of zero makes push discard its
 * argument.
 */
package net.dalnovan.ims.client.common.priorityquque;

import java.util.LinkedList;
import java.util.List;

public class PriorityQueue {
	
	public final int DEFAULT_SIZE = 1;
	private LinkedList<Actor> actionQueue;
	private int capacity = DEFAULT_SIZE;
	
	public PriorityQueue(){
		actionQueue = new LinkedList<Actor>();
	}
	
	public synchronized void push(Actor actor){
		if(capacity == 0){
			return;
		}
		
		// When full, the tail (oldest) is evicted and stopped before the new actor goes to the
		// head; with capacity 2 and list [B, A], pushing C stops A and leaves [C, B].
		if(actionQueue.size() == capacity){
			actionQueue.removeLast().stop();
		}
		
		synchronized (actionQueue) {
			
			actionQueue.addFirst(actor);
			
		}		
				
		resetPriority();
	}
	
	public synchronized Actor pop(){
		Actor ret = null;
		
		if(actionQueue.size() > 0){
			ret = actionQueue.removeLast();
			ret.stop();
			resetPriority();
		}
		return ret;
	}
	
	public synchronized void removeAllActorsHave(String primaryId, String secondaryId, String tertiaryId){
		List<Actor> list = findActorBy123Ids(primaryId, secondaryId, tertiaryId);
		for(Actor actor : list){
			// Stops only actors this call actually removed; priorities are still reset even when
			// nothing matched.
			if(actionQueue.remove(actor)){
				actor.stop();
			}
		}
		
		resetPriority();
	}
	
	public synchronized void removeAllActorsHave(String primaryId, String secondaryId){
		List<Actor> list = findActorBy1stAnd2ndId(primaryId, secondaryId);
		for(Actor actor : list){
			if(actionQueue.remove(actor)){
				actor.stop();
			}
		}
		
		resetPriority();
	}	
	
	public synchronized void removeAllActorsHave(String id){
		List<Actor> list = findActorById(id);
		for(Actor actor : list){
			if(actionQueue.remove(actor)){
				actor.stop();
			}
		}
		
		resetPriority();
	}	
	
	public synchronized void removeAll(){
		for(Actor actor:actionQueue){
			actor.stop();
		}
		
		if(!actionQueue.isEmpty()){
			actionQueue.clear();
		}
	}
	
	public synchronized List<Actor> findActorById(String id){
		List<Actor> ret = new LinkedList<Actor>();
		
		for(Actor actor : actionQueue){
			// Matches by substring, not equality: id "ab" selects an actor whose id is "xab1", so
			// the single-id remove can take more actors than the exact-match variants.
			if(actor != null && actor.getId().contains(id)){
				ret.add(actor);
			}
		}
		
		return ret;
	}
	
	public synchronized List<Actor> findActorBy1stAnd2ndId(String primaryId, String secondaryId){
		List<Actor> ret = new LinkedList<Actor>();
		
		for(Actor actor : actionQueue){
			if(actor != null && actor.getId().equals(primaryId) && actor.getSecondaryId() != null
					&& actor.getSecondaryId().equals(secondaryId)){
				ret.add(actor);
			}
		}
		
		return ret;
	}	
	
	public synchronized List<Actor> findActorBy123Ids(String primaryId, String secondaryId, String tertiaryId){
		List<Actor> ret = new LinkedList<Actor>();
		
		for(Actor actor : actionQueue){
			if(actor != null && actor.getId().equals(primaryId) && actor.getSecondaryId() != null
					&& actor.getSecondaryId().equals(secondaryId) && actor.getTertiaryId() != null
					&& actor.getTertiaryId().equals(tertiaryId)){
				ret.add(actor);
			}
		}
		
		return ret;
	}	
	
	public synchronized void remove(Actor actor){
		if(actionQueue.remove(actor)){
			actor.stop();
			resetPriority();
		}
	}
	
	public void setCapacity(int capacity){
		this.capacity = capacity;
	}	
	
	public int size(){
		return actionQueue.size();
	}
	
	/**
	 * Walks from tail to head so the newest actor is started last with priority 0; for [C, B] it
	 * calls B.start(1) and then C.start(0).
	 */
	private void resetPriority(){
		for(int i = actionQueue.size()-1; i >= 0;i--){
			actionQueue.get(i).start(i);
		}		
	}
	
}
