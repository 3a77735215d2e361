/*
 * Parses a table of CarInfo records from a little-endian binary stream and hands them out by
 * index. load reads the whole stream through GameCanvas.readAll, then a 16-bit count and, for each
 * record, a length-prefixed name and description followed by fixed-size fields. load must succeed
 * before size, get or getPlayer are called, since records stays null until then. The constructor
 * also fills four public static six-entry code tables, rewriting them on every construction.
 */
import java.io.IOException;
import java.io.InputStream;

public final class RecordLoader
{
	public static short[] firstCodes = new short[ 6 ];
	public static short[] secondCodes = new short[ 6 ];
	public static short[] thirdCodes = new short[ 6 ];
	public static short[] fourthCodes = new short[ 6 ];

	private CarInfo[] records;


	public RecordLoader()
	{
		firstCodes[ 0 ] = 0x03f8;
		firstCodes[ 1 ] = 0x03ea;
		firstCodes[ 2 ] = 0x0425;
		firstCodes[ 3 ] = 0x041a;
		firstCodes[ 4 ] = 0x040c;
		firstCodes[ 5 ] = 0x03fb;

		secondCodes[ 0 ] = 0x03e9;
		secondCodes[ 1 ] = 0x0411;
		secondCodes[ 2 ] = 0x03f9;
		secondCodes[ 3 ] = 0x0420;
		secondCodes[ 4 ] = 0x040b;
		secondCodes[ 5 ] = 0x03fc;

		thirdCodes[ 0 ] = 0x042a;
		thirdCodes[ 1 ] = 0x03ee;
		thirdCodes[ 2 ] = 0x0430;
		thirdCodes[ 3 ] = 0x0416;
		thirdCodes[ 4 ] = 0x0402;
		thirdCodes[ 5 ] = 0x03f5;

		fourthCodes[ 0 ] = 0x042d;
		fourthCodes[ 1 ] = 0x0408;
		fourthCodes[ 2 ] = 0x03f4;
		fourthCodes[ 3 ] = 0x0422;
		fourthCodes[ 4 ] = 0x041e;
		fourthCodes[ 5 ] = 0x03fd;
	}


	public final boolean load( InputStream input )
	{
		try
		{
			final byte[] buffer = GameCanvas.readAll( input );
			int offset = 0;

			// Two bytes, low byte first: 0x05 0x00 gives 5, and the short cast turns 0xFF 0xFF
			// into -1.
			short count = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
			records = new CarInfo[ count ];
			for( int i = 0; i < records.length; i++ )
			{
				records[ i ] = new CarInfo();
				short length = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				// Each byte becomes one char of 0..255, so the text is read as single-byte
				// characters with no further decoding.
				final StringBuffer sb = new StringBuffer( length );
				for( int j = 0; j < length; j++ )
				{
					sb.append( (char)( buffer[ offset++ ] & 0xff ) );
				}
				records[ i ].setName( sb.toString() );
				length = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				final StringBuffer descriptionBuffer = new StringBuffer( length );
				for( int j = 0; j < length; j++ )
				{
					descriptionBuffer.append( (char)( buffer[ offset++ ] & 0xff ) );
				}
				records[ i ].setDescription( descriptionBuffer.toString() );
				// After the two strings each record holds fifteen 16-bit fields and then four
				// single bytes, 34 bytes in all; a two-letter name with an empty description takes
				// 2+2+2+0+34 = 40 bytes.
				records[ i ].acceleration = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].topSpeed = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].handling = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].grip = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				final short price = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].price = price * 0x199a;
				final short weight = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].weight = weight * 0x199a;
				records[ i ].braking = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].mass = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].rank = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].power = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].torque = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].gearCount = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].wear = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				final short imageIndex = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].imageIndex = imageIndex * 0x199a;
				final short modelIndex = (short)( ( buffer[ offset++ ] & 0xff ) | ( ( buffer[ offset++ ] & 0xff ) << 8 ) );
				records[ i ].modelIndex = modelIndex * 0x199a;
				records[ i ].slotA = (byte)( buffer[ offset++ ] & 0xff );
				records[ i ].slotB = (byte)( buffer[ offset++ ] & 0xff );
				records[ i ].slotC = (byte)( buffer[ offset++ ] & 0xff );
				records[ i ].slotD = (byte)( buffer[ offset++ ] & 0xff );
			}
		}
		catch( final IOException e )
		{
			return false;
		}
		return true;
	}


	/**
	 * Counts every record but the last, which getPlayer returns; 6 records give 5, and an empty
	 * table gives -1.
	 */
	public final short size()
	{
		return (short)( records.length - 1 );
	}


	public final CarInfo get( int i )
	{
		return records[ i ].copy();
	}


	public final CarInfo getPlayer()
	{
		return records[ records.length - 1 ].copy();
	}

}
