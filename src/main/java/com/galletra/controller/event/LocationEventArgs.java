/*
 * Pairs an operation status with one Location, returned by getValue; the location is stored as
 * given and may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Location;

public class LocationEventArgs extends StatusEventArgs {


    private Location location = null;

    public LocationEventArgs(OperErrorCode errCode, Location location) {
        super(errCode);
        this.location = location;
    }

    public Location getValue() {
        return location;
    }

}
