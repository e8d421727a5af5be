/*
 * Manages device location through one LocationOperation kept in OperationRepository. Start
 * registers a fresh operation, stop halts the registered one, and getLocation reads its latest
 * result.
 */
package com.galletra.controller;

import com.galletra.controller.operation.LocationOperation;
import com.galletra.controller.operation.OperationRepository;
import com.galletra.event.EventListener;
import com.galletra.model.Location;

public class LocationController {
	public void startLocation(EventListener listener){
		LocationOperation lp=(LocationOperation)OperationRepository.self().find(LocationOperation.class);
		// Any earlier operation is removed from the repository, so later find() calls return the
		// new one.
		if(lp!=null){
			OperationRepository.self().remove(lp);
		}
		lp=new LocationOperation();
		lp.setEventListener(listener);
		OperationRepository.self().add(lp);
		lp.process();
	}
	
	public void stopLocation(){
		// Stopping leaves the operation registered, so getLocation can still read its last
		// location.
		LocationOperation lp=(LocationOperation)OperationRepository.self().find(LocationOperation.class);
		if(lp!=null){
			lp.stopLocation();
		}
	}
	
	public Location getLocation(){
		LocationOperation lp=(LocationOperation)OperationRepository.self().find(LocationOperation.class);
		if(lp!=null){
			return lp.getLocation();
		}
		// Returns null when no location operation was ever started.
		return null;
	}
	
}
