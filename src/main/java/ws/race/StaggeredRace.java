/*
 * Opens candidates one at a time in ranked order on the main-thread handler: the first opens
 * immediately, the second 2 s later, the third 3 s after that, and so on. The first socket to open
 * wins. Pending openings are cancelled, the other sockets are cancelled and their slots nulled,
 * and the winner's weight is set. The weights are then saved before the controller is notified.
 * Close and failure events only trigger checkAllFailed.
 */
package ws.race;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import crypto.StringCrypto;

public class StaggeredRace extends RaceStrategy{

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Position in candidates of the next socket to open.
     */
    private int retryIndex = 0;

    StaggeredRace(RaceController controller) {
        super(controller);
    }

    @Override
    String getName() {

        return StringCrypto.decrypt(new byte[]{}, "");
    }

    @Override
    public void startRace() {
        super.startRace();
        openNextRunnable.run();
    }

    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Only the first open is handled; a later open is ignored.
            if (opened) return;
            opened = true;
            // Stops the scheduled opening of any candidates not yet tried.
            mHandler.removeCallbacks(openNextRunnable);

            // steps:
            //  1. determine the winner
            //  2. cancel other sockets, set to null
            //  3. calculate and set new weights
            for (int i=0;i<candidates.length;i++) {
                Candidate candidate = candidates[i];
                if (candidate == null || candidate.socket == null) continue;
                if (candidate.socket == webSocket) {
                    winner = candidate;

                    // Index is the winner's position in the opening sequence. Index 0 keeps the
                    // zero entry, while index 2 gets 2 * 3 - 1 = 5.
                    if(winner.index != 0)
                        winner.weightEntry.setWeight(winner.index * 3 - 1);
                } else {
                    candidate.socket.cancel();
                    candidates[i] = null;
                }
            }

            controller.saveWeights();
            controller.onCandidateOpened(StaggeredRace.this, (RaceSocket)webSocket, response);

        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            checkAllFailed();
        }
    };


    // Opens one candidate per step, each next one after a longer delay
    Runnable openNextRunnable = new Runnable() {
        @Override
        public void run() {

            // Guards against indexing past the end, including when there are no candidates.
            if(retryIndex > (candidates.length - 1))
                return;

            Candidate candidate = candidates[retryIndex];
            candidate.index = retryIndex;
            candidate.socket = new RaceSocket(candidate.url, socketListener);

            // After the last candidate has been opened, nothing more is scheduled.
            if(!(retryIndex < candidates.length - 1))
                return;

            retryIndex ++;
            // After index 0 opens, retryIndex becomes 1 and the next step runs in 2000 ms. After
            // index 1, it runs in 3000 ms.
            mHandler.postDelayed(this, (retryIndex+1) * 1000);
        }
    };

}
