import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed-point and colour maths the fight camera and the career's boxes rest on.
 */
public class MathRulesTest
{
	@Test
	public void theSquareRootOfALargeValueConverges()
	{
		// sqrt(1000) = 31.6228, 2072430 in 16.16.
		assertEquals( 2072430, MathUtils.sqrtFixed( 1000 << 16 ), 2 );
	}

	@Test
	public void hueThreeHundredSixtyIsRedAgain()
	{
		char[] rgb = new char[3];
		MathUtils.hsvToRgb( new float[] { 360f, 1f, 1f }, rgb );
		assertEquals( 255, rgb[0] );
		assertEquals( 0, rgb[1] );
		assertEquals( 0, rgb[2] );
	}
}
