/*
 * Receives a Firebase Performance PerfSession through onSessionChanged.
 */
package perf.listener;

import com.google.firebase.perf.session.PerfSession;

public interface PerfSessionListener {
  void onSessionChanged(PerfSession sessionData);
}
