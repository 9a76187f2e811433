/*
 * Maps a relative path in app-private storage to streams, and picks the location by how many
 * separators the path holds. With none, the file goes in the app files folder; otherwise the first
 * segment names a private folder from Context.getDir and the rest of the path lies inside it.
 * InternalPathProvider.getPathForFile computes the same placement, so file access and stream
 * access reach one place.
 */
package pl.calnovik.utils.lib.filestorage.providers.streams;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.calnovik.utils.lib.filestorage.FileStorage;
import pl.calnovik.utils.lib.filestorage.providers.paths.InternalPathProvider;

public class InternalStreamsProvider extends StreamsProvider
{
	public InternalStreamsProvider( InternalPathProvider pathProvider )
	{
		super( pathProvider );
	}

	@Override
	public OutputStream getOutputStream( Context context, boolean append ) throws IOException
	{
		String pathToFile = getPathProvider().getPathForStream();
		FileOutputStream fileOutputStream;
		// Counts separators by the length lost when they are removed: a/b/c.txt is 9 characters,
		// and 7 without slashes, so the count is 2.
		int slashCount = pathToFile.length() - pathToFile.replace( File.separator, "" ).length();
		
		/* Number of separators decides where the file is written */
		switch ( slashCount )
		{
		case 0:
			// When append is set this uses MODE_APPEND; otherwise MODE_PRIVATE truncates the file.
			fileOutputStream = context.openFileOutput( pathToFile, append ? Context.MODE_APPEND : Context.MODE_PRIVATE );
			break;
		case 1:
			String[] slashedString = pathToFile.split( File.separator );
			// For a/b.txt this opens b.txt inside the private folder that getDir("a") returns, and
			// getDir creates that folder if needed.
			File dir = context.getDir( slashedString[0], Context.MODE_PRIVATE );
			fileOutputStream = new FileOutputStream( dir.getAbsolutePath() + File.separator + slashedString[1], append );
			break;
		default:
			int firstSlash = pathToFile.indexOf( File.separatorChar );
			String parentDirPath = pathToFile.substring( 0, firstSlash );
			File parentDir = context.getDir( parentDirPath, Context.MODE_PRIVATE );

			// For a/b/c/d.txt this is getDir("a") plus /b/c, and that folder must exist before the
			// file d.txt can be created.
			String onlyDirs = parentDir.getAbsolutePath() + File.separator
				+ pathToFile.substring( pathToFile.indexOf( File.separatorChar ) + 1, pathToFile.lastIndexOf( File.separatorChar ) );
			
			/* Create folders if not exist */
			if( !FileStorage.createParentDirs( onlyDirs, false ) )
			{
				throw new IOException( "Cannot create folders " + onlyDirs );
			}

			fileOutputStream = new FileOutputStream( onlyDirs + File.separator
				+ pathToFile.substring( pathToFile.lastIndexOf( File.separatorChar ) + 1 ), append );

			break;
		}

		return fileOutputStream;
	}

	@Override
	public InputStream getInputStream( Context context ) throws IOException
	{
		String pathToFile = getPathProvider().getPathForStream();
		// Stays null when the file can't be opened, and callers get that null instead of an
		// exception.
		FileInputStream inputStream = null;
		
		try
		{
			int slashCount = pathToFile.length() - pathToFile.replace( File.separator, "" ).length();
			
			/* Number of separators decides where the file is read from */
			switch ( slashCount )
			{
			case 0:
				inputStream = context.openFileInput( pathToFile );
				break;
			case 1:
				String[] slashedString = pathToFile.split( File.separator );
				File dir = context.getDir( slashedString[0], Context.MODE_PRIVATE );
				inputStream = new FileInputStream( dir.getAbsolutePath() + File.separator + slashedString[1] );
				break;
			default:
				int firstSlash = pathToFile.indexOf( File.separatorChar );
				String parentDirPath = pathToFile.substring( 0, firstSlash );
				File parentDir = context.getDir( parentDirPath, Context.MODE_PRIVATE );
				// Reading creates no folders, so a missing folder or file raises
				// FileNotFoundException and the method returns null.
				String fullPath = parentDir.getAbsolutePath() + File.separator + pathToFile.substring( firstSlash + 1 );
				inputStream = new FileInputStream( fullPath );
				break;

			}
		}
		catch( FileNotFoundException doNothing )
		{
			/* We'll return null */
		}
		return inputStream;
	}
}
