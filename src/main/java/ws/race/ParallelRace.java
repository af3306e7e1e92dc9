/*
 * Races every candidate URL at once. startRace ranks the candidates, then opens one RaceSocket per
 * candidate, all sharing a single listener. The first socket to open becomes the winner and is
 * reported to the controller, and every open is numbered in the order it happened. finishIfDone
 * runs after each open, close or failure and ends the race once a socket is open with at most one
 * still connecting, or once none is connecting. At that point it rewrites the weights, cancels
 * every socket except the winner's and persists the weights.
 */
package ws.race;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import crypto.StringCrypto;

public class ParallelRace extends RaceStrategy {
    private boolean finished;
    /**
     * openCounter and openedCount are incremented together on each open, so the first socket to
     * open gets openOrder 1 and the second gets 2.
     */
    private int openCounter = 0;
    private int openedCount;

    @Override
    String getName() {
        return StringCrypto.decrypt(new byte[]{}, "");
    }

    ParallelRace(RaceController controller) {
        super(controller);
    }

    private void finishIfDone() {
        if (finished)
            return;
        int connecting = 0;
        for (Candidate candidate : candidates) {
            if (candidate.socket.getState() == RaceSocket.SocketState.CONNECTING)
                ++connecting;
        }

        // Example with three candidates: one open and one connecting ends the race, and so does
        // one open with none connecting. Two still connecting keeps it running.
        if ((opened && connecting <= 1)
                || connecting == 0) {
            finished = true;
            for (Candidate candidate : candidates) {
                // A candidate that never opened (openOrder 0), or that opened last of all, keeps
                // the zero weight entry added for this race. Example with three candidates, where
                // openedCount is 2 when the race ends: openOrder 1 gets 6 - 1 - 2 - 1 = 2, and
                // openOrder 2 gets 1.
                if (candidate.openOrder != 0 && candidate.openOrder != candidates.length) {
                    candidate.weightEntry.setWeight(candidates.length * 2 - candidate.openOrder - openedCount - 1);
                }
                // The winner's socket stays live because it was already handed to the listener.
                // Every other socket is cancelled, whether it is open, connecting or closed.
                if (candidate != winner)
                    candidate.socket.cancel();
            }
            controller.saveWeights();
        }
    }

    @Override
    public void startRace() {
        super.startRace();
        for (Candidate candidate : candidates) {
            candidate.socket = new RaceSocket(candidate.url, socketListener);
        }
    }

    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            for (int i=0;i<candidates.length;i++) {
                Candidate candidate = candidates[i];
                // Candidates are matched to the callback socket by identity, and empty slots are
                // skipped.
                if (candidate == null || candidate.socket == null)
                    continue;
                if (candidate.socket == webSocket) {

                    ++openedCount;
                    candidate.openOrder = ++openCounter;
                    if (!opened) {
                        opened = true;
                        winner = candidate;
                        // The controller drops this report if a newer race has replaced this
                        // strategy.
                        controller.onCandidateOpened(ParallelRace.this, (RaceSocket)webSocket, response);
                    }

                }
            }
            finishIfDone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            finishIfDone();
            // The close or failure has already changed the socket's state, so checkAllFailed
            // counts it.
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            finishIfDone();
            checkAllFailed();
        }
    };
}
