package de.mn77.lib.graphic;

import de.mn77.base.data.util.U_Math;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.I_Directory;
import de.mn77.base.sys.file.I_File;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Diese Klasse vereinfacht das Handling von Bildern.
 *
 * <br>Das Bild kann kopiert oder beim Erzeugen skaliert werden.
 * <br>Es kann aus Dateien, Streams, Bytes, I_File oder anderen Bildobjekten erzeugt werden.
 * <br>Es kann als JPEG, PNG oder BMP gespeichert werden.
 * <br>Es kann als Swing-Icon oder als BufferedImage extrahiert werden.
 *
 */
public class MImage implements I_Image {

	public static final int					MAX_PIXEL		= 4096;
	protected BufferedImage					image			= null;									// Das vorhandene Bild
	private int								farbbits		= 0;									// Farbtiefe des Originalbildes


	/**
	 * Übernimmt ein vorhandenes BufferedImage direkt.
	 *
	 * @param img	Ein Objekt aus dem Bibliotheks-Objekt BufferedImage
	 * @param bits	Farbtiefe des Originals
	 */
	public MImage(final BufferedImage img, final int bits) {
		this.image = img;
		this.farbbits = bits;
	}

	/**
	 * Lädt das Bild aus einer Datei.
	 */
	public MImage(final I_File file) throws Err_FileSys {
		BufferedImage temp = null;
		try(final InputStream is = file.read()) {
			temp = ImageIO.read(is);
		}
		catch(final IOException e) {
			Err.wrap(e, file);
		}
		// If ImageIO finds no reader for the data, temp is null, as in the File, String and byte[]
		// branches.
		if(temp == null) Err.direct("Image unreadable: " + file);
		this.iNEU(temp, temp.getColorModel().getPixelSize(), 0, 0);
	}

	/**
	 * Erzeugt ein einfarbiges, deckendes Bild.
	 */
	public MImage(final int dx, final int dy, final int rot, final int gruen, final int blau) {
		this(dx, dy, rot, gruen, blau, 255);
	}

	/**
	 * Erzeugt ein einfarbiges Bild mit Alpha-Wert.
	 */
	public MImage(final int dx, final int dy, final int rot, final int gruen, final int blau, final int alpha) {
		Err.ifOutOfBounds(0, MAX_PIXEL, dx);
		Err.ifOutOfBounds(0, MAX_PIXEL, dy);
		Err.ifOutOfBounds(0, 255, rot);
		Err.ifOutOfBounds(0, 255, gruen);
		Err.ifOutOfBounds(0, 255, blau);
		Err.ifOutOfBounds(0, 255, alpha);
		// A fixed 24 is recorded as the color depth even though the buffer holds ARGB.
		this.image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = this.image.createGraphics();
		g2d.setColor(new Color(rot, gruen, blau, alpha));
		g2d.fillRect(0, 0, dx, dy);
		g2d.dispose();
		this.farbbits = 24;
	}

	public MImage(final Object obj) {
		this(obj, 0, 0);
	}

	/**
	 * Erzeugt das Bild aus verschiedenen Quellen und skaliert es, falls dx und dy größer 0 sind.
	 *
	 * @param obj	I_Image, BufferedImage, ImageIcon, Image, InputStream, File, Dateiname als String oder Bytes
	 */
	public MImage(Object obj, final int dx, final int dy) {
		Err.ifNull(obj);
		// Scaling limits allow up to 3000 pixels here, while the solid-color constructors allow up
		// to MAX_PIXEL.
		Err.ifOutOfBounds(0, 3000, dx);
		Err.ifOutOfBounds(0, 3000, dy);

		// Another I_Image is unwrapped to its BufferedImage first, so it takes the BufferedImage
		// branch and keeps its original color depth.
		if(obj instanceof I_Image) obj = ((I_Image)obj).getImage();

		if(obj instanceof BufferedImage)
			this.iNEU((BufferedImage)obj, ((BufferedImage)obj).getColorModel().getPixelSize(), dx, dy);
		else if(obj instanceof ImageIcon)
			this.iNEU(((ImageIcon)obj).getImage(), 24, dx, dy);
		else if(obj instanceof Image) {
			// Warten, bis das Bild vollständig geladen ist
			// The tracker asks its component about the image, so it needs one.
			final MediaTracker tracker = new MediaTracker(new Canvas());
			// A plain Image may still be loading asynchronously. Without waiting, getWidth(null)
			// can return -1 and the image would be drawn empty.
			tracker.addImage((Image)obj, 0);
			try {
				tracker.waitForAll();
			}
			catch(final InterruptedException ie) {
				Err.wrap(ie, obj);
			}
			this.iNEU((Image)obj, 24, dx, dy);
		}
		else if(obj instanceof InputStream) {
			BufferedImage temp = null;
			try {
				temp = ImageIO.read((InputStream)obj);
			}
			catch(final IOException e) {
				Err.wrap(e, obj);
			}
			if(temp == null) Err.direct("Image unreadable: " + obj);
			this.iNEU(temp, temp.getColorModel().getPixelSize(), dx, dy);
		}
		else if(obj instanceof File) {
			BufferedImage temp = null;
			try {
				temp = ImageIO.read((File)obj);
			}
			catch(final IOException e) {
				Err.wrap(e, obj);
			}
			if(temp == null) Err.direct("Image read error: " + ((File)obj).getAbsolutePath());
			this.iNEU(temp, temp.getColorModel().getPixelSize(), dx, dy);
		}
		else if(obj instanceof String) {
			BufferedImage temp = null;
			try {
				temp = ImageIO.read(new File("" + obj));
			}
			catch(final IOException e) {
				Err.wrap(e, obj);
			}
			if(temp == null) Err.direct("Image unreadable: " + obj);
			this.iNEU(temp, temp.getColorModel().getPixelSize(), dx, dy);
		}
		else {
			// Anything that is not a byte array at this point is rejected with its simple class
			// name.
			if(!(obj instanceof byte[])) throw Err.invalid("Unknown objekt type", obj, obj.getClass().getSimpleName());
			BufferedImage temp = null;
			try {
				final InputStream is = new ByteArrayInputStream((byte[])obj);
				temp = ImageIO.read(is);
			}
			catch(final IOException e) {
				Err.wrap(e, obj);
			}
			if(temp == null) Err.direct("Image unreadable: " + obj);
			this.iNEU(temp, temp.getColorModel().getPixelSize(), dx, dy);
		}
	}


	@Override
	public I_Image copy() {
		// The copy is always ARGB and is built with the single-argument constructor, so it follows
		// that constructor's path, not the stored farbbits of this image.
		final BufferedImage b = new BufferedImage(this.image.getWidth(), this.image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		b.setData(this.image.getData());
		return new MImage(b);
	}


	/**
	 * Freigeben der Grafik, falls sie nicht mehr benötigt wird.
	 *
	 */
	@Override
	public void dispose() {
		// flush only releases cached resources. The image remains usable and is reconstructed on
		// the next access.
		this.image.flush();
	}

	@Override
	public byte[] getBytesPNG() {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(this.image, "png", baos);
		}
		catch(final IOException e) {
			Err.wrap(e);
		}
		return baos.toByteArray();
	}

	@Override
	public int getColorBitsOriginal() {
		return this.farbbits;
	}

	@Override
	public int getHeight() {
		return this.image.getHeight();
	}

	@Override
	public Icon getIcon() {
		return new ImageIcon(this.image);
	}

	@Override
	public BufferedImage getImage() {
		return this.image;
	}

	/**
	 * Bild wieviel Pixel breit ist?
	 *
	 */
	@Override
	public int getWidth() {
		return this.image.getWidth();
	}

	/**
	 * @param	bildpfad	Pfad mit Extension, zB ".jpg"
	 * @param 	qual		1-100, bei null wird die Standard-Kompression verwendet
	 * @param 	anhaengen	true, wenn die Extension ".jpg" an diesen Pfad angehängt werden soll.
	 * @throws Err_FileSys
	 */
	public void iSaveJPEG(String bildpfad, final Integer qual, final boolean anhaengen) throws Err_FileSys {
		Err.ifNull(bildpfad);

		if(anhaengen) bildpfad += "." + IMAGE_FORMAT.JPEG.defaultSuffix;

		try {
			// JPEG has no alpha channel, so the image is always converted to RGB before writing.
			final BufferedImage imageToSave = this.iARGBzuRGB(this.image); // Kein Alpha!

			final File file = new File(bildpfad);
			final FileOutputStream out = new FileOutputStream(file);
			// This takes the first JPEG writer found. next() throws if the runtime offers none.
			final ImageWriter imageWriter = ImageIO.getImageWritersBySuffix("jpeg").next();
			final ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			imageWriter.setOutput(ios);
			// and metadata
			final IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(imageToSave), null);

			final JPEGImageWriteParam jpegParams = (JPEGImageWriteParam)imageWriter.getDefaultWriteParam();
			if(qual != null) {
				// The quality is validated only when it is given. Dividing by 100 maps 1..100 to
				// ImageIO's 0.01..1.0 quality range; for example, 85 becomes 0.85.
				Err.ifOutOfBounds(1, 100, qual);
				jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				jpegParams.setCompressionQuality(qual / 100f);
			}
			else
				jpegParams.setCompressionMode(ImageWriteParam.MODE_DEFAULT);

			imageWriter.write(imageMetaData, new IIOImage(imageToSave, null, null), jpegParams);
			// The streams are closed only on success. If write throws, the FileOutputStream stays
			// open until it is garbage collected.
			ios.close();
			out.close();
			imageWriter.dispose();
		}
		catch(final IOException e) {
			Err.wrap(e, bildpfad);
		}

	}

	/**
	 * Speichert das Bild als Datei mit neuem Namen.
	 *
	 * @param v			Ordner in dem gespeichert werden soll
	 * @param name		Name der Datei
	 * @param format	Format des Bildes
	 * @param anhaengen	Wird hier nicht ausgewertet.
	 * @return			Erzeugte Datei
	 * @throws Err_FileSys
	 */
	@Override
	public I_File save(final I_Directory v, final String name, final IMAGE_FORMAT format, final boolean anhaengen) throws Err_FileSys {
		Err.ifNull(v, name, format);
		I_File erg = null;
		try {
			BufferedImage speichern = this.image;
			// JPEG and BMP get an RGB copy without alpha, because the ImageIO writers for these
			// formats reject or misrender images with an alpha channel. GIF and PNG keep
			// transparency.
			if(format != IMAGE_FORMAT.GIF && format != IMAGE_FORMAT.PNG) speichern = this.iARGBzuRGB(this.image);

			// The target file comes from the directory with the format's default suffix. The
			// anhaengen flag has no effect here.
			try(final OutputStream os = (erg = v.fileMay(name, format.defaultSuffix)).write()) {
				ImageIO.write(speichern, this.iSchreibformat(format), os);
			}
			speichern.flush();
		}
		catch(final IOException e) {
			Err.wrap(e, v, name);
		}
		return erg;
	}

	/**
	 * Speichert das Bild unter einem neuen Namen.
	 *
	 * @param bildpfad	Der komplette Dateiname inkl. Pfad
	 * @param format	Das Format des Bildes
	 * @param anhaengen	true, wenn die Extension an diesen Pfad angehängt werden soll.
	 * @throws Err_FileSys
	 */
	@Override
	public void save(String bildpfad, final IMAGE_FORMAT format, final boolean anhaengen) throws Err_FileSys {
		Err.ifNull(bildpfad, format);
		try {
			BufferedImage speichern = this.image;
			if(format != IMAGE_FORMAT.GIF && format != IMAGE_FORMAT.PNG) speichern = this.iARGBzuRGB(this.image);

			if(anhaengen) bildpfad += "." + format.defaultSuffix;
			ImageIO.write(speichern, this.iSchreibformat(format), new File(bildpfad));
			speichern.flush();
		}
		catch(final IOException e) {
			Err.wrap(e, bildpfad);
		}

	}

	/**
	 * Als JPEG speichern.
	 *
	 * @param	bildpfad	Pfad mit Extension, zB ".jpg"
	 * @param 	anhaengen	true, wenn die Extension ".jpg" an diesen Pfad angehängt werden soll.
	 * @throws Err_FileSys
	 */
	@Override
	public void saveJPEG(final String bildpfad, final boolean anhaengen) throws Err_FileSys {
		this.iSaveJPEG(bildpfad, null, anhaengen);
	}

	/**
	 * Als JPEG speichern.
	 *
	 * @param	bildpfad	Pfad mit Extension, zB ".jpg"
	 * @param 	qual		1-100
	 * @param 	anhaengen	true, wenn die Extension ".jpg" an diesen Pfad angehängt werden soll.
	 * @throws Err_FileSys
	 */
	@Override
	public void saveJPEG(final String bildpfad, final int qual, final boolean anhaengen) throws Err_FileSys {
		this.iSaveJPEG(bildpfad, qual, anhaengen);
	}

	// Erzeugung von einem BufferedImage(TYPE_INT_RGB)
	private BufferedImage iARGBzuRGB(final BufferedImage bild) {
		// Man lege ein neues BufferedImage im Format TYPE_INT_RGB an!
		final BufferedImage erg = new BufferedImage(bild.getWidth(), bild.getHeight(), BufferedImage.TYPE_INT_RGB);
		final Graphics2D g2d2 = erg.createGraphics();
		// und übertrage des Bild in das neue Bild (RGB)
		g2d2.drawImage(bild, 0, 0, null);
		g2d2.dispose();
		return erg;
	}

	/**
	 * Private Methode, die nach dem laden aufgerufen wird.
	 *
	 */
	private I_Image iNEU(final Image bild, final int farbbits, final int dx, final int dy) {
		this.farbbits = farbbits;

		// Scaling only happens when both dx and dy are above 0, and then each limit is first
		// capped at the source size, so the image is never enlarged. For example, a 800x600 source
		// with dx=1000, dy=300 gets the limits 800 and 300.
		this.image = (dx <= 0 || dy <= 0) ? this.iZu24Bit(bild) :
				this.iZu24Bit(bild, U_Math.min(bild.getWidth(null),dx),U_Math.min(bild.getHeight(null),dy));

		return this;
	}

	private String iSchreibformat(final IMAGE_FORMAT typ) {
		if(typ == IMAGE_FORMAT.JPEG) return "jpg";
		if(typ == IMAGE_FORMAT.PNG) return "png";
		if(typ == IMAGE_FORMAT.BMP) return "bmp";
		// GIF passes the alpha check in save but has no name here, so saving as GIF always ends in
		// this error.
		throw Err.invalid("Nicht unterstützter Bildtyp: " + typ);
	}

	// BufferedImage im ARGB-Format erzeugen
	private BufferedImage iZu24Bit(final Image bild) {
		// Despite the method name, the result is always TYPE_INT_ARGB so transparency from the
		// source survives. farbbits keeps the depth of the original.
		final BufferedImage neu = new BufferedImage(bild.getWidth(null), bild.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d2 = neu.createGraphics();
		g2d2.drawImage(bild, 0, 0, null);
		g2d2.dispose();
		return neu;
	}

	// BufferedImage im ARGB-Format erzeugen und skalieren
	private BufferedImage iZu24Bit(final Image bild, final int dx, final int dy) {
		// calcResize determines the final size within the dx/dy box. Drawing with an explicit
		// width and height then scales the source into it.
		final Point p = Lib_Graphic.calcResize(bild.getWidth(null), bild.getHeight(null), dx, dy);
		final BufferedImage neu = new BufferedImage(p.x, p.y, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = neu.createGraphics();
		g2d.drawImage(bild, 0, 0, p.x, p.y, null);
		g2d.dispose();
		return neu;
	}

}
