/*
 * Tests loading, saving and converting MImage objects, the image mask, and reading images from the
 * class path. JFile adapts java.io.File to I_File so the I_File and I_Directory overloads can be
 * tried against real files. pixel unpacks one ARGB value into an RGBA array, and near compares
 * that array with a tolerance. loadAndSave writes one 20x10 half-transparent image in several
 * formats into the temporary directory, then reads each file back.
 */
package de.mn77.lib.graphic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.I_Directory;
import de.mn77.base.sys.file.I_File;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageTest {

	/** I_File as a caller hands it in, over java.io.File. */
	record JFile(File file) implements I_File {

		public InputStream read() throws Err_FileSys {
			try {
				return new FileInputStream( this.file );
			}
			catch( final IOException e ) {
				// Only the message of the IOException is passed on, so callers see a plain
				// Err_FileSys.
				throw new Err_FileSys( e.getMessage() );
			}
		}

		public OutputStream write() throws Err_FileSys {
			try {
				return new FileOutputStream( this.file );
			}
			catch( final IOException e ) {
				throw new Err_FileSys( e.getMessage() );
			}
		}
	}


	/**
	 * JUnit fills this field with a new temporary directory for each test and deletes it
	 * afterwards.
	 */
	@TempDir
	File dir;


	static int[] pixel( final I_Image image, final int x, final int y ) {
		final int argb = image.getImage().getRGB( x, y );
		// The array is ordered R, G, B, A to match the expected arrays. Alpha uses >>> because >>
		// would sign-extend it: an alpha of 0x80 gives -128 with >> but 128 with >>>.
		return new int[] { argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24 };
	}

	/** Compares a pixel's RGBA within a tolerance, for the rounding of drawing and JPEG. */
	static void near( final int[] expected, final I_Image image, final int x, final int y, final int tolerance ) {
		// Only expected.length channels are compared, so a three-element array skips alpha. The
		// JPEG checks rely on this.
		final int[] actual = ImageTest.pixel( image, x, y );
		for( int i = 0; i < expected.length; i++ )
			assertEquals( expected[i], actual[i], tolerance, java.util.Arrays.toString( actual ) );
	}

	@Test
	void loadAndSave() throws Exception {
		// The arguments are width 20, height 10, then R, G, B and alpha 128. The icon size checks
		// further down confirm the width and height.
		final MImage solid = new MImage( 20, 10, 200, 100, 50, 128 );
		ImageTest.near( new int[] { 200, 100, 50, 128 }, solid, 3, 3, 1 );

		final String path = new File( this.dir, "a" ).getPath();
		// Both files are read back at path + ".png" and path + ".bmp", so true makes save add the
		// format suffix and false keeps the name as given.
		solid.save( path, IMAGE_FORMAT.PNG, true );
		solid.save( path + ".bmp", IMAGE_FORMAT.BMP, false );
		solid.saveJPEG( path, true );
		solid.saveJPEG( path + "-q.jpg", 95, false );
		// The directory maps a name and suffix to a file. The save overload returns the I_File it
		// wrote, and the cast reaches its java.io.File.
		final I_Directory directory = ( name, suffix ) -> new JFile( new File( this.dir, name + "." + suffix ) );
		final JFile saved = (JFile)solid.save( directory, "d", IMAGE_FORMAT.PNG, false );

		ImageTest.near( new int[] { 200, 100, 50, 128 }, new MImage( path + ".png" ), 1, 1, 1 );
		ImageTest.near( new int[] { 200, 100, 50, 128 }, new MImage( saved.file() ), 1, 1, 1 );
		// The BMP comes back opaque. Each channel equals the original times 128/255, for example
		// 200 * 128 / 255 ≈ 100, as if the colour had been drawn over black.
		ImageTest.near( new int[] { 100, 50, 25, 255 }, new MImage( (I_File)new JFile( new File( path + ".bmp" ) ) ), 1, 1, 1 );
		for( final String jpeg : new String[] { path + ".jpg", path + "-q.jpg" } ) {
			// JPEG is lossy, so only RGB is compared, with a tolerance of 8.
			ImageTest.near( new int[] { 100, 50, 25 }, new MImage( new FileInputStream( jpeg ) ), 5, 5, 8 );
		}
		ImageTest.near( new int[] { 200, 100, 50, 128 }, new MImage( solid.getBytesPNG() ), 0, 0, 1 );
		ImageTest.near( new int[] { 200, 100, 50, 128 }, new MImage( new ByteArrayInputStream( solid.getBytesPNG() ) ), 0, 0, 1 );

		final BufferedImage big = ImageIO.read( new File( path + ".png" ) );
		// A 20x10 image fitted into 10x10 keeps its ratio and becomes 10x5.
		final MImage scaled = new MImage( big, 10, 10 );
		assertEquals( 10, scaled.getWidth() );
		assertEquals( 5, scaled.getHeight() );
		assertEquals( 20, new MImage( new ImageIcon( big ) ).getWidth() );
		// getScaledInstance returns a plain java.awt.Image, so this checks the Image constructor
		// as well.
		assertEquals( 4, new MImage( big.getScaledInstance( 4, 2, Image.SCALE_FAST ) ).getWidth() );
		assertEquals( 20, solid.getIcon().getIconWidth() );
		assertEquals( 10, solid.getIcon().getIconHeight() );
		// An Integer is no image source, so the constructor throws.
		assertThrows( RuntimeException.class, () -> new MImage( Integer.valueOf( 1 ) ) );

		final I_Image copy = solid.copy();
		// The copy must own a separate BufferedImage. Painting its pixel (0,0) must leave the
		// original's pixel unchanged.
		assertNotSame( solid.getImage(), copy.getImage() );
		copy.getImage().setRGB( 0, 0, 0 );
		ImageTest.near( new int[] { 200, 100, 50, 128 }, solid, 0, 0, 1 );
	}

	@Test
	void mask() {
		final I_Image result = Lib_Graphic.mask( new MImage( 2, 2, 200, 200, 200 ), new MImage( 2, 2, 0, 100, 0 ), new MImage( 2, 2, 255, 0, 128 ) );
		// The expected pixel fits a per-channel blend in which each mask channel weights the first
		// image. Red 255 keeps 200, green 0 takes the second image's 100, and blue 128 gives 200 *
		// 128 / 255 ≈ 100.
		assertArrayEquals( new int[] { 200, 100, 100, 255 }, ImageTest.pixel( result, 1, 1 ) );
	}

	@Test
	void classPath() throws Exception {
		// Icon paths take the form /jar/icon/<group>/_<n>x<n>/<name>. Size 20 is refused in the
		// next check.
		assertEquals( "/jar/icon/grp/_16x16/red.png", Lib_ImageJar.getIconPath( 16, "grp", "red.png" ) );
		assertEquals( "/jar/image/red.png", Lib_ImageJar.getImagePath( "red.png" ) );
		assertThrows( RuntimeException.class, () -> Lib_ImageJar.getIconPath( 20, "grp", "red.png" ) );
		assertEquals( 2, new MImage( Lib_ImageJar.gIconStream( 16, "grp", "red.png" ) ).getWidth() );
		assertEquals( 2, new MImage( Lib_ImageJar.getIconStream( "/jar/icon/grp/_16x16/red.png" ) ).getWidth() );
		// The resource red.png is 2 pixels wide and opaque red.
		assertArrayEquals( new int[] { 255, 0, 0, 255 }, ImageTest.pixel( new MImage( Lib_ImageJar.getImageStream( "red.png" ) ), 1, 1 ) );
		// A resource that does not exist raises Err_FileSys, not a null stream.
		assertThrows( Err_FileSys.class, () -> Lib_ImageJar.getImageStream( "missing.png" ) );
	}

}
