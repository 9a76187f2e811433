package pl.calnovik.utils.lib.filestorage.providers.streams;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.calnovik.utils.lib.filestorage.providers.paths.PathProvider;

/**
 * A {@link Context}-aware provider of input and output streams for a file described by a {@link PathProvider}.
 */
public abstract class StreamsProvider
{	
	private PathProvider mPathProvider;

	public StreamsProvider( PathProvider pathProvider )
	{
		mPathProvider = pathProvider;
	}

	/**
	 * Implementations in this package may return null instead of throwing, such as when cipher
	 * setup fails, so callers must check the result.
	 */
	public abstract OutputStream getOutputStream( Context context, boolean append ) throws IOException;

	/**
	 * A missing file gives null rather than FileNotFoundException in the providers here.
	 */
	public abstract InputStream getInputStream( Context context ) throws IOException;
	
	/**
	 * Not all implementations of {@link StreamsProvider} will use this. But at least they can have some method to get
	 * the path of the file.
	 */
	public PathProvider getPathProvider()
	{
		return mPathProvider;
	}
}
