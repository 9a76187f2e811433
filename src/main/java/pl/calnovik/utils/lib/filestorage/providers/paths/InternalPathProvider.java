package pl.calnovik.utils.lib.filestorage.providers.paths;

import android.content.Context;

import java.io.File;

public class InternalPathProvider extends PathProvider
{
	private Context mContext;

	public InternalPathProvider( Context context, String pathToFile )
	{
		// The leading separator is dropped, so "/d/a.txt" and "d/a.txt" name the same file. An
		// empty path throws in charAt.
		super( removeInitialSlash( pathToFile ) );
		
		/* Path must point to a file, not to a directory */
		if( getRawPath().charAt( getRawPath().length() - 1 ) == File.separatorChar )
		{
			String msg = "Path '" + getRawPath() + "' points to directory instead to a file - ended with file separator: "
				+ File.separatorChar;
			throw new IllegalArgumentException( msg );
		}
		else
		{
			// The application context is kept so the provider does not hold on to a shorter-lived
			// context.
			mContext = context.getApplicationContext();
		}	
	}
	
	@Override
	public String getPathForStream()
	{
		return getRawPath();
	}

	@Override
	public String getPathForFile()
	{
		/* Same place as InternalStreamsProvider: flat name in files dir, else under getDir of the first folder */
		int firstSlash = getRawPath().indexOf( File.separatorChar );
		// Example: "a.txt" maps to filesDir/a.txt, and "d/e/a.txt" maps to getDir("d")/e/a.txt.
		return firstSlash < 0 ? mContext.getFilesDir().getAbsolutePath() + File.separator + getRawPath()
			: mContext.getDir( getRawPath().substring( 0, firstSlash ), Context.MODE_PRIVATE ).getAbsolutePath()
				+ File.separator + getRawPath().substring( firstSlash + 1 );
	}
}
