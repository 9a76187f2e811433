package pl.calnovik.utils.lib.filestorage.providers.paths;

import java.io.File;

/**
 * Holds a path which should point to an actual file (not to a directory).<br>
 * Passed path may contain directories as well (such as "directory1/abc.txt"). Subclasses decide how the path is
 * resolved for files and for streams.
 */
public abstract class PathProvider
{
	private String mPathToFile;

	public PathProvider( String pathToFile )
	{
		mPathToFile = pathToFile;
	}
	
	/**
	 * Strips at most one leading separator, so "//a" still starts with one. An empty path throws
	 * in charAt.
	 */
	protected static String removeInitialSlash( String path )
	{
		return path.charAt( 0 ) == File.separatorChar ? path.substring( 1 ) : path;
	}
	
	/**
	 * getPathForStream returns whatever the matching StreamsProvider expects. For internal storage
	 * that is the raw relative path, not an absolute one.
	 */
	public abstract String getPathForFile();

	public abstract String getPathForStream();

	public String getRawPath()
	{
		return mPathToFile;
	}

	/**
	 * Returns only the name of a file. <br>
	 * Examples:
	 * <ul>
	 * <li>abc.txt returns abc.txt
	 * <li>dir1/abc.txt returns abc.txt
	 * </ul>
	 */
	public String getFileName()
	{
		String pathToFile = getRawPath();
		
		// For "d1/d2/a.txt" the last separator is at index 5, which gives "a.txt".
		int lastSeperatorIdx = pathToFile.lastIndexOf( File.separator );
		switch ( lastSeperatorIdx )
		{
		case -1:
			return pathToFile;
		default:
			return pathToFile.substring( lastSeperatorIdx + 1 );
		}
	}

	/**
	 * Returns the part of the path before the last file separator. Some examples:
	 * <ul>
	 * <li>dir1/abc.txt returns dir1
	 * <li>dir1/dir2/abc.txt returns dir1/dir2
	 * <li>abc.txt (no separator) returns the path unchanged
	 * </ul>
	 */
	public String getParentsDirectories()
	{
		String pathToFile = getRawPath();
		
		// With no separator the whole path is returned, so "abc.txt" yields "abc.txt", not an
		// empty string. Callers cannot tell a bare name from a directory by this result alone.
		int lastSeperatorIdx = pathToFile.lastIndexOf( File.separator );
		switch ( lastSeperatorIdx )
		{
		case -1:
			return pathToFile;
		default:
			return pathToFile.substring( 0, lastSeperatorIdx );
		}
	}
}
