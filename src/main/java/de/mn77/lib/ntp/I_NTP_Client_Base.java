/*
 * Client contract whose update can fail with the checked Err_Network and whose getters return the
 * date and time marker types and a difference in milliseconds.
 */
package de.mn77.lib.ntp;

import de.mn77.base.data.datetime.I_Date;
import de.mn77.base.data.datetime.I_DateTime;
import de.mn77.base.data.datetime.I_Time;
import de.mn77.base.error.Err_Network;

public interface I_NTP_Client_Base {

	I_Date getDate();

	I_DateTime getDateTime();

	long getDifferenceMSek();

	I_Time getTime();

	void update() throws Err_Network;

}
