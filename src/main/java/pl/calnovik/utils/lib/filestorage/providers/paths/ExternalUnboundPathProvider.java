package pl.calnovik.utils.lib.filestorage.providers.paths;

import android.os.Environment;

import java.io.File;

/**
 * Absolute paths are used as given. Relative ones resolve against the shared external storage
 * root, so "a/b.txt" ends up as root + "/a/b.txt".
 */
public class ExternalUnboundPathProvider extends PathProvider
{

	public ExternalUnboundPathProvider( String pathToFile )
	{
		super( pathToFile );
	}

	@Override
	public String getPathForStream()
	{
		return getPathForFile();
	}

	@Override
	public String getPathForFile()
	{
		String pathToFile = getRawPath();
		
		/* If it is not an absolute path - place it in external storage directory */
		if( pathToFile.charAt( 0 ) != File.separatorChar )
		{
			pathToFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pathToFile;
		}
		
		return pathToFile;
	}

}
