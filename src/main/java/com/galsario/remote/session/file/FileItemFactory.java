/*
 * Turns local File arrays and the root-link, drive and file-info arrays from FileManagerJni into
 * lists of FileItem. Each method returns a new, possibly empty list and never null, and sets a
 * server type on every builder, so FileItem's constructor never rejects them. The three remote
 * methods map the integer serverType the same way: 5 selects SERVER_WINDOW and any other value
 * selects SERVER_DEFAUTLT.
 */
package com.galsario.remote.session.file;

import com.galsario.remote.filemanager.FileManagerJni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileItemFactory {

	/**
	 * Local items use the absolute path as path and the file name as display name. When
	 * storageMode is false, storageType stays null.
	 */
	public static List<FileItem> fromLocalFiles( File[] files , boolean storageMode ,String internalPath ) {
		List<FileItem> fileItems = new ArrayList<FileItem>();
		// Null or empty input gives an empty list rather than null, so callers can iterate without
		// checks.
		if( files == null || files.length <= 0 ){
			return fileItems;
		}

		fileItems  = new ArrayList<FileItem>();
		for(File file : files) {
			// Missing and hidden files are dropped, so the result can be shorter than the input
			// array.
			if(file!=null&&file.exists()&&!file.isHidden()) {
				FileItem.Builder builder = new FileItem.Builder()
						.setModifiedTime(file.lastModified())
						.setStorageMode(storageMode)
						.setPath( file.getAbsolutePath())
						.setDisplayName(file.getName())
						.setSize( file.length() )
						.setLocation(FileItem.Location.LOCAL)
						.setServerType(FileItem.ServerType.SERVER_DEFAUTLT);

				if( file.isDirectory()){
					builder.setType(FileItem.ItemType.DIRECTORY)
							.setChildCount(countChildren(file));
				}else{
					builder.setType(FileItem.ItemType.FILE);
				}

				// A root whose absolute path equals internalPath is tagged INTERNAL; every other
				// root is tagged SDCARD. For example, with internalPath "/storage/emulated/0", the
				// File "/storage/ABCD-1234" becomes SDCARD.
				if( storageMode ){
					if(file.getAbsolutePath().equals( internalPath)){
							builder.setStorageType(FileItem.StorageType.INTERNAL);
					}else{
						builder.setStorageType(FileItem.StorageType.SDCARD);
					}
				}
				fileItems.add( builder.build());
			}
		}
		return  fileItems ;
	}

	/**
	 * listFiles returns null when the File is not a listable directory or cannot be read, and that
	 * case counts as 0 children.
	 */
	private static long countChildren(File file){
		File[] children = file.listFiles();
		if( children == null ){
			return 0;
		}else{
			return children.length;
		}
	}

	public static List<FileItem> fromRootLinks( FileManagerJni.RootLinkInfo[] rootLinkInfos , boolean storageMode , int serverType ) {
		List<FileItem> fileItems = new ArrayList<FileItem>();
		if( rootLinkInfos == null || rootLinkInfos.length <= 0 ){
			return fileItems;
		}

		FileItem.ServerType serverTypeCK =  FileItem.ServerType.SERVER_DEFAUTLT ;
		// SERVER_WINDOW makes FileItem.getName2 and getParentPath turn backslashes into slashes
		// before parsing the path.
		if( serverType == 5 ){
			serverTypeCK =  FileItem.ServerType.SERVER_WINDOW;
		}

		fileItems  = new ArrayList<FileItem>();
		for(FileManagerJni.RootLinkInfo rootLinkInfo : rootLinkInfos) {
			FileItem.Builder builder = new FileItem.Builder()
					.setStorageMode(storageMode)
					.setPath( rootLinkInfo.path)
					.setType(FileItem.ItemType.LINK )
					.setDisplayName(rootLinkInfo.name)
					.setRootLinkId( rootLinkInfo.rootLinkId )
					.setLocation(FileItem.Location.REMOTE)
					.setServerType( serverTypeCK );
			fileItems.add( builder.build());
		}
		return fileItems ;
	}

	/**
	 * Each drive becomes a REMOTE DIRECTORY whose path is the drive letter followed by a colon, so
	 * drive 'C' gives "C:".
	 */
	public static List<FileItem> fromDrives( FileManagerJni.DriveInfo[] driveInfos , boolean storageMode , int serverType ) {
		List<FileItem> fileItems = new ArrayList<FileItem>();
		if( driveInfos== null || driveInfos.length <= 0 ){
			return fileItems;
		}

		FileItem.ServerType serverTypeCK =  FileItem.ServerType.SERVER_DEFAUTLT ;
		if( serverType == 5 ){
			serverTypeCK =  FileItem.ServerType.SERVER_WINDOW;
		}

		fileItems  = new ArrayList<FileItem>();
		for(FileManagerJni.DriveInfo driveInfo : driveInfos) {
			FileItem.Builder builder = new FileItem.Builder()
					.setStorageMode(storageMode)
					.setDriveLetter( driveInfo.drive )
					.setType(FileItem.ItemType.DIRECTORY )
					.setDriveType( driveInfo.type )
					.setDisplayName(driveInfo.name)
					.setPath( driveInfo.drive+":")
					.setLocation(FileItem.Location.REMOTE)
					.setServerType( serverTypeCK );
			fileItems.add( builder.build());
		}
		return fileItems ;
	}

	/**
	 * Each child's path is built by joining the parent path, a separator and the child name. Time
	 * values are multiplied by 1000 using long arithmetic.
	 */
	public static List<FileItem> fromFileInfos( FileManagerJni.FileInfo[] fileInfos , String path, boolean storageMode , int serverType ) {
		List<FileItem> fileItems = new ArrayList<FileItem>();
		if( fileInfos== null || fileInfos.length <= 0 ){
			return fileItems;
		}
		fileItems  = new ArrayList<FileItem>();

		FileItem.ServerType serverTypeCK =  FileItem.ServerType.SERVER_DEFAUTLT ;
		if( serverType == 5 ){
			serverTypeCK =  FileItem.ServerType.SERVER_WINDOW;
		}

		// The separator is a backslash when serverType is 5 and a slash otherwise. If path is the
		// separator itself, the separator is dropped so there is no doubled separator: path "/"
		// and name "etc" give "/etc", while "C:" and "a.txt" with type 5 give "C:\a.txt".
		String seperator=	serverType ==5 ? "\\" : "/";
		if(path.equals(seperator))
			seperator = "";
		for(FileManagerJni.FileInfo fileInfo : fileInfos) {
			FileItem.Builder builder = new FileItem.Builder()
					.setStorageMode(storageMode)
					.setSequence(fileInfo.sequence)
					.setType( fileInfo.isFolder()?FileItem.ItemType.DIRECTORY:FileItem.ItemType.FILE )
					.setAccessTime(fileInfo.accessTime*1000L)
					.setModifiedTime(fileInfo.accessTime*1000L)
					.setDisplayName( fileInfo.name)
					.setSize( fileInfo.size)
					.setLocation(FileItem.Location.REMOTE)
                    .setPath(path+seperator+fileInfo.name)
                    .setServerType( serverTypeCK );
			fileItems.add( builder.build());
		}
		return fileItems ;
	}
}
