package com.galsario.remote.session.file;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A value object built only through Builder. It has no setters, so fields are fixed once built.
 */
public class FileItem implements Serializable {

	/**
	 * Enumeration for file server engine
	 */
	public static enum ServerType {
		SERVER_DEFAUTLT,
		SERVER_WINDOW
	}

	/**
	 * Enumeration for the physical location of the items.
	 */
	public static enum Location {
		LOCAL, REMOTE
	}

	/**
	 * Enumeration for type of the items.
	 */
	public static enum ItemType {
		FILE, DIRECTORY, LINK
	}

	/**
	 * Enumeration for type of location storage.
	 */
	public static enum StorageType {
		SDCARD, INTERNAL, NORMAL
	}

	/**  Identification of the item*/
	private String path;
	/**  Display name of the item*/
	private String displayName;
	/**  Size of the file*/
	private long size;
	/**  Sequence number of the item*/
	private short sequence;
	private long offset;

	private long accessTime;
	/**  The file last modified time*/
	private long modifiedTime;

	/**  Drive letter*/
	private char driveLetter;
	private int rank;
	/**  The integer ID of the Root Link*/
	private int rootLinkId;

	private byte reserved;
	/** Physical location*/
	private Location location;
	/** Directory, file or link*/
	private ItemType type;
	/** Total children number*/
	private long childCount;
	private boolean storageMode = false;
	/** External Sdcard or internal sdcard root folder*/
	private StorageType storageType;
	/**  Drive type*/
	private byte driveType;
	/** Server engine type.*/
	private ServerType serverType;

	private long spare;

	/**
	 * serverType is the only required field and a null one throws IllegalArgumentException. Every
	 * other field may stay at its default of null, 0 or false.
	 */
	private FileItem(Builder builder) {
		if(builder.serverType==null){
			throw new IllegalArgumentException("IllegalArgument, \"severType\" should not be null");
		}
		path      = builder.path;
		size      = builder.size;
		sequence  = builder.sequence;
		rank      = builder.rank;
		accessTime    = builder.accessTime;
		offset    = builder.offset;
		modifiedTime = builder.modifiedTime;

		rootLinkId = builder.rootLinkId;
		driveLetter = builder.driveLetter;
		reserved = builder.reserved;

		location = builder.location;
		type 	 = builder.type;
		childCount = builder.childCount;
		spare      = builder.spare;

		storageMode = builder.storageMode;
		storageType = builder.storageType;
		driveType   = builder.driveType;

		displayName = builder.displayName;
		serverType  = builder.serverType;
	}

	public String getPath(){
		return path;
	}

	/**
	 * When "displayName" is not empty, it is returned;
	 * otherwise the last segment of the path is returned.
	 */
	public String getName2(){
		if(TextUtils.isEmpty(displayName)){
			String realName = path;
			if( serverType == ServerType.SERVER_WINDOW ){
				realName = realName.replace("\\", "/");
			}
			File f = new File(realName);
			return f.getName();
		}
		return displayName;
	}

	public long getSize(){
		return size;
	}

	public short getSequence(){
		return sequence;
	}

	public long getModifiedTime(){
		return modifiedTime;
	}

	public Location getLocation(){
		return location;
	}

	public ItemType getType(){
		return type;
	}

	public long getChildCount(){
		return childCount;
	}

	public boolean isStorageMode(){
		return storageMode;
	}

	public StorageType getStorageType(){
		return storageType;
	}

	/**
	 * The same backslash conversion as getName2 applies, so a Windows parent comes back with '/'
	 * separators, e.g. "C:\\dir\\a.txt" gives "C:/dir". The result is null when the path has no
	 * separator, e.g. "C:".
	 */
	public String getParentPath(){
		String realName = path;
		if( serverType == ServerType.SERVER_WINDOW ){
			realName = realName.replace("\\", "/");
		}
		File f = new File(realName);
		return f.getParent();
	}

	public static class Builder {
		/**  Identification of the item*/
		private String path;

		/**  Display name of the item*/
		private String displayName;

		/**  Size of the file*/
		private long size;
		/**  Sequence number of the item*/
		private short sequence;
		private long offset;

		private long accessTime;
		/**  The file last modified time*/
		private long modifiedTime;

		/**  Drive letter*/
		private char driveLetter;
		private int rank;
		/**  The integer ID of the Root Link*/
		private int rootLinkId;

		private byte reserved;
		/** Physical location*/
		private Location location;
		/** Directory, file or link*/
		private ItemType type;
		/** Total children number*/
		private long childCount;
		private boolean storageMode;
		/** External Sdcard or internal sdcard root folder*/
		private StorageType storageType;
		/**  Drive type*/
		private byte driveType;
		/** Server engine type.*/
		private ServerType serverType;

		private long spare;

		public Builder setPath(String path){
			this.path = path;
			return this;
		}

		public Builder setSize(long size){
			this.size = size;
			return this;
		}

		public Builder setSequence(short sequence){
			this.sequence = sequence;
			return this;
		}

		public Builder setAccessTime(long accessTime){
			this.accessTime = accessTime;
			return this;
		}

		public Builder setModifiedTime(long modifiedTime){
			this.modifiedTime = modifiedTime;
			return this;
		}

		public Builder setRootLinkId(int rootLinkId){
			this.rootLinkId = rootLinkId;
			return this;
		}

		public Builder setDriveLetter(char driveLetter){
			this.driveLetter = driveLetter;
			return this;
		}

		public Builder setLocation(Location location){
			this.location = location;
			return this;
		}

		public Builder setType(ItemType type){
			this.type = type;
			return this;
		}

		public Builder setChildCount(long childCount){
			this.childCount = childCount;
			return this;
		}

		public Builder setStorageMode(boolean storageMode){
			this.storageMode = storageMode;
			return this;
		}

		public Builder setStorageType(StorageType storageType){
			this.storageType = storageType;
			return this;
		}

		public Builder setDriveType(byte driveType){
			this.driveType = driveType;
			return this;
		}

		public Builder setDisplayName(String displayName){
			this.displayName = displayName;
			return this;
		}

		public Builder setServerType(ServerType serverType){
			this.serverType = serverType;
			return this;
		}

		public FileItem build(){
			return new FileItem(this);
		}
	}
}
