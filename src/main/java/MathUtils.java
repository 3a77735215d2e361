/**
 * Static numeric helpers: float and 16.16 fixed-point smoothstep, packing a 0xRRGGBB int to and
 * from three bytes, RGB and HSV conversion on char channels of 0..255, and fixed-point
 * trigonometry and square root. Fixed-point values use 65536 as 1.0. arccosFixed, sinFixed and
 * cosFixed convert to float, compute, and multiply back by 65536. sqrtFixed and smoothStepFixed
 * stay in integer arithmetic, and smoothStepFixed relies on fixedMultiply.
 */
public final class MathUtils
{
	/**
	 * Returns 3t² − 2t³ of the normalized position t, so 0 below edge0 and 1 from edge1 up; edge0
	 * 0, edge1 10, x 5 gives 0.5.
	 */
	public static final float smoothStep( float edge0, float edge1,
			float x )
	{
		if( x < edge0 )
			return 0;
		if( x >= edge1 )
			return 1;
		// Scale/bias into [0..1] range
		x = (x - edge0) / (edge1 - edge0);

		return (3 * (x * x)) - (2 * x * x * x);
	}


	/**
	 * Same curve in 16.16; edges 0 and 100 with x 25 give x 16384, x2 4096, then 12288 − 2048 =
	 * 10240, which is 0.15625.
	 */
	public static final int smoothStepFixed( int edge0, int edge1,
			int x )
	{
		if( x < edge0 )
		{
			return 0;
		} else if( x >= edge1 )
		{
			return 65536;
		}
		x = (int)( ( (long)( x - edge0 ) << 16 ) / ( edge1 - edge0 ) );
		final int x2 = fixedMultiply( x, x );
		return ( 3 * x2 ) - ( 2 * fixedMultiply( x2, x ) );
	}


	public static final void packRgb24( byte[] rgb, int out )
	{
		rgb[ 0 ] = (byte)( ( out & 0x00FF0000 ) >> 16 );
		rgb[ 1 ] = (byte)( ( out & 0x0000FF00 ) >> 8 );
		rgb[ 2 ] = (byte)( out & 0x000000FF );
	}


	/**
	 * Masking with 0xFF undoes sign extension, so a byte of -1 contributes 255.
	 */
	public static final int unpackRgb24( byte[] rgb )
	{
		return ( ( rgb[ 0 ] & 0xFF ) << 16 ) + ( ( rgb[ 1 ] & 0xFF ) << 8 ) + ( rgb[ 2 ] & 0xFF );
	}


	public static final void rgbToHsv( char[] rgb, float[] hsv )
	{
		// Dividing by 255 maps 255 to 1, so hsvToRgb gives the same channels back.
		final float red = rgb[ 0 ] * ( 1f / 255f );
		final float green = rgb[ 1 ] * ( 1f / 255f );
		final float blue = rgb[ 2 ] * ( 1f / 255f );

		final float max = Math.max( red, Math.max( green, blue ) );

		final float delta = max - Math.min( red, Math.min( green, blue ) );

		float hue = 0f;
		float saturation = 0f;

		final float v = max;
		if( v != 0 )
		{
			saturation = delta / max;
		}
		if( saturation != 0 )
		{
			if( red == max )
			{
				hue = ( 60 * ( green - blue ) ) / delta;
			} else if( green == max )
			{
				hue = 120 + ( 60 * ( blue - red ) ) / delta;
			} else
			{
				hue = 240 + ( 60 * ( red - green ) ) / delta;
			}
			// Only the red-max branch can go negative, e.g. channels 255, 0, 128 give about -30,
			// stored as about 330.
			if( hue < 0 )
			{
				hue += 360;
			}
		}
		hsv[ 0 ] = hue;
		hsv[ 1 ] = saturation;
		hsv[ 2 ] = v;
	}


	/**
	 * Saturation and value are clamped to 0..1; hue 90, saturation 1, value 1 gives i 1, f 0.5, p
	 * 0, q 0.5, so channels 127, 255, 0.
	 */
	public static final void hsvToRgb( float[] hsv, char[] rgb )
	{
		float saturation = Math.min( Math.max( hsv[ 1 ], 0 ), 1 );
		float value = Math.min( Math.max( hsv[ 2 ], 0 ), 1 );

		if( saturation == 0 )
		{
			rgb[ 0 ] = (char)( value * 255 );
			rgb[ 1 ] = (char)( value * 255 );
			rgb[ 2 ] = (char)( value * 255 );
		} else
		{
			// Hue is not clamped, so the sector is wrapped below; hue 360 gives i = 6, sector 0.
			final int i = (int)( hsv[ 0 ] / 60 );
			final float f = ( hsv[ 0 ] - 60 * i ) / 60;
			final float p = value * ( 1 - saturation );
			final float q = value * ( 1 - saturation * f );
			final float t = value * ( 1 - saturation * ( 1 - f ) );

			final int sector = i >= 6 ? i - 6 : i < 0 ? i + 6 : i;

			switch( sector )
			{
				case 0:
				rgb[ 0 ] = (char)( value * 255 );
				rgb[ 1 ] = (char)( t * 255 );
				rgb[ 2 ] = (char)( p * 255 );
				break;

				case 1:
				rgb[ 0 ] = (char)( q * 255 );
				rgb[ 1 ] = (char)( value * 255 );
				rgb[ 2 ] = (char)( p * 255 );
				break;

				case 2:
				rgb[ 0 ] = (char)( p * 255 );
				rgb[ 1 ] = (char)( value * 255 );
				rgb[ 2 ] = (char)( t * 255 );
				break;
				case 3:
				rgb[ 0 ] = (char)( p * 255 );
				rgb[ 1 ] = (char)( q * 255 );
				rgb[ 2 ] = (char)( value * 255 );
				break;

				case 4:
				rgb[ 0 ] = (char)( t * 255 );
				rgb[ 1 ] = (char)( p * 255 );
				rgb[ 2 ] = (char)( value * 255 );
				break;

				case 5:
				rgb[ 0 ] = (char)( value * 255 );
				rgb[ 1 ] = (char)( p * 255 );
				rgb[ 2 ] = (char)( q * 255 );
				break;
			}
		}
	}


	public static final int arccosFixed( int x )
	{
		// Input and result are 16.16 with the angle in radians, so 0 gives 102943, which is π/2.
		return (int)( arccos( x / (float)( 1 << 16 ) ) * ( 1 << 16 ) );
	}


	/**
	 * Taylor series approximation of arccos around 0.
	 */
	public static final float arccos( float x )
	{
		final float one_over_6 = 1 / 6.0f;
		final float three_over_40 = 3 / 40.0f;
		final float five_over_112 = 5 / 112.0f;
		final float thirty_five_over_1152 = 35 / 1152.0f;
		final float sixty_three_over_2816 = 63 / 2816.0f;
		final float arccos0 = 1.5707964f;

		float x2 = x * x;
		float x3 = x * x2;
		float x5 = x3 * x2;
		float x7 = x5 * x2;
		float x9 = x7 * x2;
		float x11 = x9 * x2;

		return arccos0 - x - one_over_6 * x3 - three_over_40
				* x5 - five_over_112 * x7 - thirty_five_over_1152
				* x9 - sixty_three_over_2816 * x11;
	}


	public static final int sqrtFixed( int v )
	{
		// Newton's method on a 16.16 value; small inputs are pre-scaled for precision
		long val = v;
		if( v < ( 1 << 16 ) )
		{
			val = v << 8;
		}
		final long square = val << 16;
		// Starting guess is the mean of 1.0 and the input; twelve Newton steps follow, enough to
		// converge from that guess for any int input.
		val = ( 1 << 16 ) + val >> 1;
		for( int i = 12; i-- > 0; )
		{
			// + binds tighter than >>, so each step is (val + square / val) / 2.
			val = val + square / val >> 1;
		}
		if( v < ( 1 << 16 ) )
		{
			// Undoes the earlier << 8, since the root of a 256-times input is 16 times larger; v
			// 16384 (0.25) gives 524288 before this shift and 32768 (0.5) after.
			val >>= 4;
		}
		return (int)val;
	}


	public static final int fixedMultiply( int a, int b )
	{
		// The product is formed in long to avoid overflow; 98304 (1.5) times 131072 (2.0) gives
		// 196608 (3.0).
		return (int)( ( (long)a * b ) >> 16 );
	}


	public static final int sinFixed( int x )
	{
		return (int)( Math.sin( x / (float)( 1 << 16 ) ) * ( 1 << 16 ) );
	}


	public static final int cosFixed( int x )
	{
		return (int)( Math.cos( x / (float)( 1 << 16 ) ) * ( 1 << 16 ) );
	}
}
