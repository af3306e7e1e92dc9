/*
 * Base for race strategies. startRace builds one candidate per controller URL, scores it by the
 * URL's total stored weight, appends a fresh weight entry for the race and sorts the candidates
 * with the highest score first. Subclasses call super.startRace before opening sockets, because
 * that call creates the candidates array. checkAllFailed counts candidate sockets that are closed
 * or failed and tells the controller when that count equals the number of candidates.
 */
package ws.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RaceStrategy {
    protected Candidate[] candidates;
    protected boolean opened;
    protected final RaceController controller;
    Candidate winner;

    abstract String getName();

    RaceStrategy(RaceController controller){
        opened = false;
        this.controller = controller;
    }

    public void startRace() {
        String[] urls = controller.urls;
        List<Candidate> list = new ArrayList<>();
        for (String url : urls) {
            Candidate candidate = new Candidate();
            candidate.url = url;
            candidate.score = controller.totalWeight(url);
            candidate.weightEntry = controller.addWeightEntry(url);
            list.add(candidate);
        }
        // Highest accumulated weight first
        Collections.sort(list, new Comparator<Candidate>() {

            @Override
            public int compare(Candidate o1, Candidate o2) {
                return compareByScore(o1, o2);
            }

            public int compareByScore(Candidate first, Candidate second) {
                // Example: scores 5 and 3 give -1, so the candidate scored 5 sorts first.
                // Collections.sort is stable, so equal scores keep their URL order.
                int score = first.score - second.score;
                if (score > 0) {
                    return -1;
                } else if (score < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        candidates = new Candidate[urls.length];
        list.toArray(candidates);
    }

    protected void checkAllFailed() {
        int fail = 0;
        for (int i=0;i<candidates.length;i++) {
            Candidate candidate = candidates[i];
            // Slots that are empty or have no socket yet are never counted, so the count can only
            // reach the length when every candidate has a socket.
            if (candidate == null || candidate.socket == null)
                continue;
            if (candidate.socket.getState() == RaceSocket.SocketState.CLOSED || candidate.socket.getState() == RaceSocket.SocketState.FAILED)
                fail ++;
        }
        if (fail == candidates.length) {
            controller.onCandidateFailed(this);
        }
    }


    /**
     * openOrder is filled in by ParallelRace and index by StaggeredRace. Both default to 0.
     */
    class Candidate {
        String url;
        RaceSocket socket;
        public int score;
        public RaceController.WeightEntry weightEntry;
        public int openOrder;
        public int index;
    }
}
