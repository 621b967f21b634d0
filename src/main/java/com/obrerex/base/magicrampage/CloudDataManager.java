/*
 * Defines the slot-based key scheme through which save data is exchanged with the native
 * shared-data store. Each slot's content, local-file copy and status sit under a fixed prefix with
 * the slot number appended. Subclasses supply the slot count and the load and write operations.
 * The accessors here refuse any slot at or above getNumSlots(), returning "" or false.
 */
package com.obrerex.base.magicrampage;

import net.ixsabex.gs2d.GS2DJNI;

public abstract class CloudDataManager {
	public static String SD_SLOT_DATA = "com.obrerex.magicrampage.login.slot";
	public static String SD_SLOT_LOCAL_FILE_DATA = "com.obrerex.magicrampage.local.slot";
	public static String SD_SLOT_STATUS = "com.obrerex.magicrampage.login.slotStatus";
	public static String SD_CLOUD_DATA_UPDATED = "com.obrerex.magicrampage.login.cloudDataUpdated";

	public abstract int getNumSlots();
	public abstract void loadSlots();
	public abstract void writeSharedGlobalDataToSlot();
	public abstract void writeSharedDataToSlot(final int slot);
	
	public void setSlotStatus(final int slot, final String operation) {
		// The key is the status prefix plus the slot number, so slot 2 uses
		// "...login.slotStatus2".
		GS2DJNI.setSharedData_safe(SD_SLOT_STATUS + Integer.toString(slot), operation); // loading, loaded, stale
	}
	
	public void pushCloudDataUpdateNotification() {
		GS2DJNI.setSharedData_safe(SD_CLOUD_DATA_UPDATED, "true"); 
	}
	
	public static String getSlotSharedDataKey(final int slot) {
		return SD_SLOT_DATA + Integer.toString(slot);
	}
	
	public static String getSlotLocalFileDataKey(final int slot) {
		return SD_SLOT_LOCAL_FILE_DATA + Integer.toString(slot);
	}
	
	public String getSlotLocalFileData(int slot) {
		// When the subclass reports zero slots, every slot fails this test and "" is returned.
		if (slot < getNumSlots()) {
			return GS2DJNI.getSharedData_safe(getSlotLocalFileDataKey(slot), "");
		}
		return "";
	}
	
	/**
	 * Returns false without storing anything when the slot is out of range, so callers can tell
	 * whether the write happened.
	 */
	public boolean setSharedData(final int slot, final String data) {
		if (slot < getNumSlots()) {
			GS2DJNI.setSharedData_safe(getSlotSharedDataKey(slot), data);
			return true;
		}	
		return false;
	}
	
	public String getSharedData(final int slot) {
		if (slot < getNumSlots()) {
			return GS2DJNI.getSharedData_safe(getSlotSharedDataKey(slot), "");
		}
		return "";
	}

}
