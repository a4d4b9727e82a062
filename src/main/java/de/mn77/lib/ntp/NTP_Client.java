package de.mn77.lib.ntp;

import de.mn77.base.data.datetime.I_Date;
import de.mn77.base.data.datetime.I_DateTime;
import de.mn77.base.data.datetime.I_Time;
import de.mn77.base.data.datetime.MDate;
import de.mn77.base.data.datetime.MDateTime;
import de.mn77.base.data.datetime.MTime;
import de.mn77.base.data.struct.table.ArrayTable;
import de.mn77.base.data.struct.table.I_Table;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Network;

/**
 * Queries several servers and rates them by ranking, transit time and time difference.
 * The time difference of the best rated server is used.
 */
public class NTP_Client implements I_NTP_Client_Base {

	public static final boolean DEBUG = false;

	private final String[] servers;
	private long           diff       = 0;


	/**
	 * @param servers at least three NTP servers
	 */
	public NTP_Client( final String[] servers ) {
		Err.ifNull( servers );
		Err.ifTooSmall( 3, servers.length );
		this.servers = servers;
	}


	/**
	 * @return current Date from NTP-Server
	 */
	@Override
	public I_Date getDate() { return new MDate( System.currentTimeMillis() + this.diff ); }

	/**
	 * @return current DateTime from NTP-Server
	 */
	@Override
	public I_DateTime getDateTime() { return new MDateTime( System.currentTimeMillis() + this.diff ); }

	/**
	 * @return offset between server-time and local-time (given in mSek)
	 */
	@Override
	public long getDifferenceMSek() { return this.diff; }

	/**
	 * @return current Time from NTP-Server
	 */
	@Override
	public I_Time getTime() { return new MTime( System.currentTimeMillis() + this.diff ); }

	/**
	 * Queries all servers one after another and stores the difference of the best rated one.
	 */
	@Override
	public void update() throws Err_Network {
		// Column 0 holds the client, 1 the ranking, 2 the transit time and 3 the absolute offset.
		// Columns 1 to 3 are read back as Long.
		I_Table<Object> tab = new ArrayTable( 4 );

		// Query all servers
		for( final String server : this.servers ) {
			// Servers are queried one after another. The first one that fails aborts with
			// Err_Network and leaves the previous diff in place.
			final SNTP_Client c = new SNTP_Client( server );
			c.update();
			tab.addRow( c, (long)c.getMessage().ranking, c.getTransitTimeMSec(), Math.abs( c.getDifferenceMSek() ) );
		}

		// Bewerte
		final long[] value = new long[tab.size()];
		this.evaluate( tab, value, 1 );
		this.evaluate( tab, value, 2 );
		this.evaluate( tab, value, 3 );

		// Pick the server with the lowest rating
		int min = 1000, fav = 0;
		// Each column adds at most 100, so every sum stays below the starting 1000. On a tie the
		// earlier server wins.
		for( int i = 0; i < value.length; i++ )
			if( value[i] < min ) {
				fav = i;
				min = (int)value[i];
			}

		// Write time difference
		this.diff = ((SNTP_Client)tab.getColumn( 0 ).get( fav )).getDifferenceMSek();
	}

	/**
	 * Scales one column to 0..100 against its maximum plus one and adds the result to values;
	 * lower is better. Example: 10, 50, 99 give 11, 51, 100.
	 */
	private void evaluate( final I_Table<?> tab, final long[] values, final int column ) {

		final long lowSoll = -1;
		long high = -1, all = 0;

		// Calc High
		for( int i = 0; i < tab.size(); i++ )
			if( (high == -1) || ((Long)tab.getColumn( column ).get( i ) > high) )
				high = (Long)tab.getColumn( column ).get( i );

		// Calc SollAbstand
		all = high - lowSoll;
		// This only happens when every value is -1, and it prevents a division by zero.
		if( all == 0 )
			all = 1;

		// Bewerte
		for( int i = 0; i < tab.size(); i++ )
			values[i] += (((Long)tab.getColumn( column ).get( i ) - lowSoll) * 100) / all;
	}

}
