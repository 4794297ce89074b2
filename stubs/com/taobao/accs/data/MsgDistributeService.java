// Stand-in for the push SDK's service, which UserPresentReceiver restarts; it does nothing of its own.
package com.taobao.accs.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MsgDistributeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
