/*
 * Background job that switches PushAmpManager off for the application context, then reports the
 * job as finished.
 */
package in.netcore.smartechfcm.amplifier;

import com.fenroza.app.BackgroundJobService;
import com.fenroza.app.PushAmpManager;

public class PushAmpService extends BackgroundJobService
{
    @Override
    public final boolean onRunJob()
    {
        PushAmpManager.setEnabled(getApplicationContext(), false);
        return true;
    }
}
