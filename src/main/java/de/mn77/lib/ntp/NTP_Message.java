/*
 * Models one 48-byte NTP packet as public fields and converts in both directions: the byte-array
 * constructor parses a reply and dataBytes serialises a request. Timestamps are held as doubles of
 * seconds in NTP time, with static helpers converting them to and from Unix milliseconds and
 * readable text.
 */
package de.mn77.lib.ntp;

import de.mn77.base.error.Err;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NTP_Message {

	public byte   warnings              = 0;
	public byte   version               = 3;
	public byte   mode                  = 0;
	public short  ranking               = 0;
	public byte   queryFrequency        = 0;
	public byte   accuracy              = 0;
	public double rootServerDelay       = 0d;
	public double rootServerVariance    = 0d;
	public byte[] senderIdent           = new byte[4];
	public double lastSenderCorrectedTime = 0d;
	public double clientSendTime          = 0d;
	public double serverRecieveTime       = 0d;
	public double serverSendTime          = 0d;

	// Reads a byte as unsigned value: "1010 0001" = 128+33 = 161, "0010 0001" = 33
	private static short vzlosByteToShort( final byte b ) {
		// For a negative byte the mask keeps its low eight bits, so byte -95 becomes 161.
		if( (b & 128) == 128 )
			return (short)(b & 127 + 128);
		else
			return b;
	}

	/**
	 * Version 3 shows the four bytes as a dotted quad and version 4 as a binary fraction; any
	 * other version throws, and so does toString.
	 */
	private static String serverID( final byte[] ref, final byte version ) {
		// IPv4 - V3
		if( version == 3 )
			return vzlosByteToShort( ref[0] ) + "." + vzlosByteToShort( ref[1] ) + "." + vzlosByteToShort( ref[2] ) + "." + vzlosByteToShort( ref[3] );
		// MD5-HASH - V4
		else if( version == 4 )
			return "" + (vzlosByteToShort( ref[0] ) / 256d + vzlosByteToShort( ref[1] ) / 65536d + vzlosByteToShort( ref[2] ) / 16777216d + vzlosByteToShort( ref[3] ) / 4294967296d);
		else
			throw Err.todo( "Unknown version: " + version );
	}

	/**
	 * Converts from NTP seconds to Unix milliseconds, keeping the milliseconds of the fraction.
	 */
	public static long timestampToUtc( final double stamp ) { return (long)((stamp - 2208988800D) * 1000L); }


	/**
	 * Reads eight bytes as big-endian 32.32 fixed point with weights from 2^24 down to 2^-32, so
	 * bytes 0,0,1,0,128,0,0,0 give 256 + 0.5 = 256.5 seconds.
	 */
	private static double timeByteToDouble( final byte[] ref, final int pos ) {
		double erg = 0d;
		for( int i = 0; i < 8; i++ )
			erg += vzlosByteToShort( ref[pos + i] ) * Math.pow( 2, (3 - i) * 8 );
		return erg;
	}

	/**
	 * Splits the value greedily from weight 2^24 downward, subtracting each byte's unsigned worth.
	 * The byte cast keeps the low eight bits, so 200 is stored as -56 and read back as 200. The
	 * last byte, worth 2^-32 seconds, is then replaced by a random value.
	 */
	public static void timeDoubleToByte( final byte[] target, final int posAnfang, double ref ) {
		// Eintragen
		for( int i = 0; i < 8; i++ ) {
			final double z = Math.pow( 2, (3 - i) * 8 );
			target[posAnfang + i] = (byte)(ref / z);
			ref -= vzlosByteToShort( target[posAnfang + i] ) * z;
		}
		// Segnell-Bit zufällig setzen
		target[posAnfang + 7] = (byte)(Math.random() * 255);
	}


	// Stellt eine Message da und Konverter für timestamps

	public static double utcToTimestamp( final long tim ) { return tim / 1000d + 2208988800D; }

	/**
	 * An unset stamp gives "0". Otherwise the date is formatted in the JVM default time zone and
	 * the fraction is appended with six digits, so 0.25 gives ".250000".
	 */
	public static String timestampToString( final double stamp ) {
		if( stamp == 0 )
			return "0";
		final long dif = timestampToUtc( stamp );
		final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		final String str = sdf.format( new Date( dif ) );
		final double x = stamp - (long)stamp;
		return str + new DecimalFormat( ".000000" ).format( x );
	}

	/**
	 * A client request: mode 3, version 3 from the field default, and the current time as send
	 * timestamp.
	 */
	public NTP_Message() {
		this.mode = 3;
		this.serverSendTime = NTP_Message.utcToTimestamp( System.currentTimeMillis() );
	}

	public NTP_Message( final byte[] daten ) {
		// Byte 0 packs two warning bits, three version bits and three mode bits, so 0x1B yields
		// warnings 0, version 3 and mode 3.
		this.warnings = (byte)((daten[0] >> 6) & 3);
		this.version = (byte)((daten[0] >> 3) & 7);
		this.mode = (byte)(daten[0] & 7);
		this.ranking = NTP_Message.vzlosByteToShort( daten[1] );
		this.queryFrequency = daten[2];
		this.accuracy = daten[3];
		// Bytes 4 to 7 and 8 to 11 are 16.16 fixed-point seconds; only the delay's leading byte
		// keeps its sign.
		this.rootServerDelay = daten[4] * 256D + NTP_Message.vzlosByteToShort( daten[5] ) + NTP_Message.vzlosByteToShort( daten[6] ) / 256D + NTP_Message.vzlosByteToShort( daten[7] ) / 65536d;
		this.rootServerVariance = NTP_Message.vzlosByteToShort( daten[8] ) * 256D + NTP_Message.vzlosByteToShort( daten[9] ) + NTP_Message.vzlosByteToShort( daten[10] ) / 256D + NTP_Message.vzlosByteToShort( daten[11] ) / 65536d;
		this.senderIdent[0] = daten[12];
		this.senderIdent[1] = daten[13];
		this.senderIdent[2] = daten[14];
		this.senderIdent[3] = daten[15];
		this.lastSenderCorrectedTime = NTP_Message.timeByteToDouble( daten, 16 );
		this.clientSendTime = NTP_Message.timeByteToDouble( daten, 24 );
		this.serverRecieveTime = NTP_Message.timeByteToDouble( daten, 32 );
		this.serverSendTime = NTP_Message.timeByteToDouble( daten, 40 );
	}

	/**
	 * Mirrors the byte constructor; multiplying by 65536 makes 0.5 seconds 32768, stored as
	 * 0,0,128,0.
	 */
	public byte[] dataBytes() {
		final byte[] erg = new byte[48];
		erg[0] = (byte)(this.warnings << 6 | this.version << 3 | this.mode);
		erg[1] = (byte)this.ranking;
		erg[2] = this.queryFrequency;
		erg[3] = this.accuracy;
		int hi = (int)(this.rootServerDelay * 65536D);
		erg[4] = (byte)((hi >> 24) & 255);
		erg[5] = (byte)((hi >> 16) & 255);
		erg[6] = (byte)((hi >> 8) & 255);
		erg[7] = (byte)(hi & 255);
		long hl = (long)(this.rootServerVariance * 65536D);
		erg[8] = (byte)((hl >> 24) & 255);
		erg[9] = (byte)((hl >> 16) & 255);
		erg[10] = (byte)((hl >> 8) & 255);
		erg[11] = (byte)(hl & 255);
		erg[12] = this.senderIdent[0];
		erg[13] = this.senderIdent[1];
		erg[14] = this.senderIdent[2];
		erg[15] = this.senderIdent[3];
		NTP_Message.timeDoubleToByte( erg, 16, this.lastSenderCorrectedTime );
		NTP_Message.timeDoubleToByte( erg, 24, this.clientSendTime );
		NTP_Message.timeDoubleToByte( erg, 32, this.serverRecieveTime );
		NTP_Message.timeDoubleToByte( erg, 40, this.serverSendTime );
		return erg;
	}

	@Override
	public String toString() {
		// Precision is a signed power of two in seconds, so an accuracy of -20 shows as 9.5E-7.
		final String accuracyString = new DecimalFormat( "0.#E0" ).format( Math.pow( 2, this.accuracy ) );

		return "Warning: " + this.warnings + "\n"
			+ "Version: " + this.version + "\n"
			+ "Mode: " + this.mode + "\n"
			+ "SenderRanking: " + this.ranking + "\n"
			+ "SenderAbfragehaeufigkeit: " + this.queryFrequency + "\n"
			+ "Präzision: " + this.accuracy + " (" + accuracyString + " sek)\n"
			+ "Root-Server-Delay: " + new DecimalFormat( "0.00" ).format( this.rootServerDelay * 1000 ) + " ms\n"
			+ "Root-Server-Variance: " + new DecimalFormat( "0.00" ).format( this.rootServerVariance * 1000 ) + " ms\n"
			+ "SenderIdent: " + NTP_Message.serverID( this.senderIdent, this.version ) + "\n"
			+ "Sender corrected time: " + NTP_Message.timestampToString( this.lastSenderCorrectedTime ) + "\n" //Wann hatte Antwortender zuletzt die Rohzeit korrigiert
			+ "Client send time: " + NTP_Message.timestampToString( this.clientSendTime ) + "\n" //Unsere Zeit aus Anfrage
			+ "Server recieve time: " + NTP_Message.timestampToString( this.serverRecieveTime ) + "\n"
			+ "Server send time: " + NTP_Message.timestampToString( this.serverSendTime ); //Tut eig nix zur sache
	}

}
