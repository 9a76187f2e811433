/*
 * Wraps another stream provider so that its bytes are encrypted with AES on write and decrypted on
 * read. The 32-byte key is built again on every call from a seed and, if chosen, the device's
 * Android ID. Because the key is derived each time and not stored, a file can be read back only
 * with the same seed, the same useAndroidId flag and the same Android ID that were used when it
 * was written.
 */
package pl.calnovik.utils.lib.filestorage.providers.streams;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class CipherStreamsProvider extends StreamsProvider
{
	/**
	 * This seed value makes genSKS use the older key layout instead of a seeded random one.
	 */
	public static final long SEED_BACKWARD_COMPATIBILITY = -1;

	private StreamsProvider mStandardStreamsProvider;
	private final long mSeed;
	private final boolean mUseAndroidId;
	private static final String ALGORITHM = "AES";

	public CipherStreamsProvider( StreamsProvider standardStreamsProvider, long seed, boolean useAndroidId )
	{
		super( standardStreamsProvider.getPathProvider() );
		
		mStandardStreamsProvider = standardStreamsProvider;
		mSeed = seed;
		mUseAndroidId = useAndroidId;
	}

	@SuppressLint("HardwareIds")
	public static SecretKeySpec genSKS( ContentResolver contentResolver, long seed, boolean useAndroidId )
	{
		ByteBuffer key = ByteBuffer.allocate( 32 ); // 256bits = 32bytes

		/* Backwards compatibility */
		if( seed == SEED_BACKWARD_COMPATIBILITY )
		{
			Timber.w( "Using backward compatibility" );

			String androidID = Settings.Secure.getString( contentResolver, Settings.Secure.ANDROID_ID );

			// If there is androidID, build the key from it
			if( androidID != null && !androidID.isEmpty() )
			{
				// The layout is 4 bytes from one hash offset, then the ID's bytes, then 4 bytes
				// from another offset; for a 16-character ID this fills 24 bytes and the last 8
				// stay zero.
				key
					.putInt( androidID.hashCode() + Integer.MAX_VALUE / 2 )
					.put( androidID.getBytes() )
					.putInt( androidID.hashCode() + 239746 );
			}
			// Otherwise fill key with static values
			else
			{
				// With no Android ID, fixed strings take the same places, which gives the same key
				// on every device.
				key
					.putInt( "h232#@HJ".hashCode() + Integer.MAX_VALUE / 2 )
					.put( "!(&#G!KVHGFAJ@H#".getBytes() )
					.putInt( "_))DHAC".hashCode() + 239746 );
			}
		}
		/* In other situations use seed */
		else
		{
			// A Random seeded with the same value returns the same sequence, which lets reading
			// and writing derive an identical key.
			Random random = new Random( seed );

			String androidID = Settings.Secure.getString( contentResolver, Settings.Secure.ANDROID_ID );

			/* If one wants to use hardware characteristic we require android id to be 16 characters long, otherwise
			 * something went wrong and we must fallback to non hardware characteristic. */
			// If there is androidID, put random numbers which differ way depending on android id
			if( useAndroidId && androidID != null && androidID.length() == 16 )
			{
				// Five ints fill 20 of the 32 bytes, and each is shifted by the Android ID's hash,
				// so the key differs from device to device.
				key
					.putInt( androidID.hashCode() + random.nextInt() )
					.putInt( androidID.hashCode() + random.nextInt() )
					.putInt( androidID.hashCode() + random.nextInt() )
					.putInt( androidID.hashCode() + random.nextInt() )
					.putInt( androidID.hashCode() + random.nextInt() );
			}
			// Otherwise - if we cannot use android ID, use only random numbers
			else
			{
				// Four longs fill all 32 bytes from the seeded sequence alone.
				key
					.putLong( random.nextLong() )
					.putLong( random.nextLong() )
					.putLong( random.nextLong() )
					.putLong( random.nextLong() );
			}
		}

		// Get the raw array from wrapper
		byte[] keyArr = key.array();
		return new SecretKeySpec( keyArr, ALGORITHM );
	}

	@Override
	public OutputStream getOutputStream( Context context, boolean append ) throws IOException
	{
		ContentResolver contentResolver = context.getContentResolver();
		
		OutputStream standardOutputStream = mStandardStreamsProvider.getOutputStream( context, append );
		CipherOutputStream outputStream = null;
		
		if( standardOutputStream != null )
		{
			try
			{
				// If cipher setup fails, the error is logged and null is returned, the same result
				// as when the wrapped provider gives no stream.
				Cipher cipher = Cipher.getInstance( ALGORITHM );
				cipher.init( Cipher.ENCRYPT_MODE, genSKS( contentResolver, mSeed, mUseAndroidId ) );
				outputStream = new CipherOutputStream( standardOutputStream, cipher );
			}
			catch( NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e )
			{
				Timber.e( e, "cipher write error" );
			}
		}
		
		return outputStream;
	}

	@Override
	public InputStream getInputStream( Context context ) throws IOException
	{
		ContentResolver contentResolver = context.getContentResolver();

		// A null from the wrapped provider, such as for a missing file, is passed through as null
		// without any cipher.
		InputStream standardInputStream = mStandardStreamsProvider.getInputStream( context );
		CipherInputStream inputStream = null;
		
		if( standardInputStream != null )
		{
			try
			{
				Cipher cipher = Cipher.getInstance( ALGORITHM );
				cipher.init( Cipher.DECRYPT_MODE, genSKS( contentResolver, mSeed, mUseAndroidId ) );
				inputStream = new CipherInputStream( standardInputStream, cipher );
			}
			catch( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e )
			{
				Timber.e( e, "cipher read error" );
			}
		}
		
		return inputStream;
	}
}
