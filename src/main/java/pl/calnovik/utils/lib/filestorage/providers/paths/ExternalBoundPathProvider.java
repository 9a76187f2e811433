/*
 * Resolves a relative path against the app's own external files folder for one folder type, so
 * that file access and stream access get the same absolute path. It rejects absolute paths, and it
 * throws when external storage can't be read or when the folder isn't available.
 */
package pl.calnovik.utils.lib.filestorage.providers.paths;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import pl.calnovik.utils.lib.filestorage.FileStorageExternal;

public class ExternalBoundPathProvider extends PathProvider
{
	private Context mContext;
	private String mDirectoryType;

	public ExternalBoundPathProvider( String pathToFile, String directoryType, Context context )
	{
		super( pathToFile );
		mContext = context;
		mDirectoryType = directoryType;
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
		
		// Only relative paths are accepted, because the result is always built under the external
		// files folder.
		if( pathToFile.charAt( 0 ) == File.separatorChar )
		{
			String msg = "Path '" + pathToFile + "' is absolute path (it starts with " + File.separator + ", it must be relative";
			throw new IllegalArgumentException( msg );
		}
		
		if( !FileStorageExternal.isReadyToRead() )
		{
			String msg = "Can't access external directory - returned state: " + Environment.getExternalStorageState();
			throw new IllegalStateException( msg );
		}
		else
		{
			File externalDirectory = mContext.getExternalFilesDir( mDirectoryType );

			if( externalDirectory == null )
			{
				String msg = "Can't external access directory, is type correct? Passed type: " + mDirectoryType;
				throw new IllegalStateException( msg );
			}

			// A folder ending in files/Music and a raw path of a/b.mp3 give a path ending in
			// files/Music/a/b.mp3.
			return externalDirectory.getAbsolutePath() + File.separator + pathToFile;
		}
	}
}
