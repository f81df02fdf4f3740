package selsavo.pogojr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Every start sets up a new PogoServices, scans for sensors and then lists the
 * names found on ConnectionSelection. It is started again on rescan and on disconnect.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance each time, because connectToDevice only connects while it has no
        // connection of its own.
        PogoServices pogo = new PogoServices();
        CollectData.setPogoServices(pogo);
        pogo.setContext(this);
        pogo.searchConnections(new ConnectionCallback());
    }

    /**
     * Called by PogoServices when the scan period is over.
     */
    class ConnectionCallback implements MyCallback {

        @Override
        public void callbackCall() {
            startActivity(new Intent(SplashScreen.this, ConnectionSelection.class));
            finish();
        }
    }
}
