/*
 * Static file helpers. One replaces a file's POSIX permissions with owner read and write only. The
 * other reads a file's lines and returns an empty list instead of failing when the path is missing
 * or is a directory.
 */
package com.jaltatia.cas.common.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileUtils {
	
	private static final Set<PosixFilePermission> OWNER_RW_PERMISSIONS=new HashSet<PosixFilePermission>();
	static{
		OWNER_RW_PERMISSIONS.add(PosixFilePermission.OWNER_READ);
		OWNER_RW_PERMISSIONS.add(PosixFilePermission.OWNER_WRITE);
	}
	
	private FileUtils(){
		
	}

	/**
	 * The whole permission set is replaced rather than added to, so group and other bits are
	 * cleared; on a file system without POSIX attributes, Files throws
	 * UnsupportedOperationException.
	 */
	public static void setFilePermissionsToOwnerRW(String filename) throws IOException {
		Files.setPosixFilePermissions(Paths.get(filename), OWNER_RW_PERMISSIONS);
	}

	public static List<String> readFromFile(Path path) throws IOException {
		List<String> result = new ArrayList<>();
		// Only missing paths and directories give the empty list; other read errors, such as no
		// access or bytes that are not valid UTF-8, still propagate as IOException.
		if (Files.exists(path) && !Files.isDirectory(path)) {
			result = Files.readAllLines(path);
		}
		return result;
	}
}
