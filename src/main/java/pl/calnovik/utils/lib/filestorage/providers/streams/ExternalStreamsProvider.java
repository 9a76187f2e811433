/*
 * Opens plain file streams at the absolute path the path provider gives for streams. It creates
 * the parent folders before writing, and on read it returns null when the file can't be opened.
 */
package pl.calnovik.utils.lib.filestorage.providers.streams;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.calnovik.utils.lib.filestorage.FileStorage;
import pl.calnovik.utils.lib.filestorage.providers.paths.PathProvider;

public class ExternalStreamsProvider extends StreamsProvider
{
	public ExternalStreamsProvider( PathProvider pathProvider )
	{
		super( pathProvider );
	}

	@Override
	public OutputStream getOutputStream( Context context, boolean append ) throws IOException
	{
		String pathToFile = getPathProvider().getPathForStream();
		
		// A false result from FileStorage.createParentDirs becomes an IOException, so no stream is
		// opened into a missing folder.
		if (!FileStorage.createParentDirs( pathToFile, true ))
		{
			throw new IOException( "Cannot create folders " + pathToFile );
		}
		
		return new FileOutputStream( pathToFile, append );
	}

	@Override
	public InputStream getInputStream( Context context ) throws IOException
	{
		String pathToFile = getPathProvider().getPathForStream();
		FileInputStream inputStream = null;
		
		try
		{
			inputStream = new FileInputStream( pathToFile );
		}
		catch( FileNotFoundException doNothing )
		{
			/* We'll return null */
		}
		
		// Null here means the file was not found or could not be opened.
		return inputStream;
	}
}
