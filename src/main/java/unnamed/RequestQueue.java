package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

// Background thread that runs queued network requests one at a time and
// reports their results to the handler given with each request.
public final class RequestQueue implements Runnable {
	// Request type codes (these are references, so request identity is
	// checked by ==)
	private static final Integer REQ_GET_HIGH_SCORES = new Integer(-1);
	private static final Integer REQ_GET_NICKNAME = new Integer(-2);
	private static final Integer REQ_SET_NICKNAME = new Integer(-3);
	private static final Integer REQ_RATE_GAME = new Integer(-4);
	private static final Integer REQ_GET_RECOMMENDED = new Integer(-5);
	private static final Integer REQ_REGISTER = new Integer(-6);
	private static final Integer REQ_GET_STATS = new Integer(-7);
	private static final Integer REQ_SUBMIT_SCORE = new Integer(-8);
	// In these vectors, we store the request codes (one of the above REQ_* constants)
	private Vector requestTypes;
	// The upper-level callback objects corresponding to these requests
	private Vector callbacks;
	// The args for the requests (either Strings or null), separated by '|'
	private Vector requestArgs;
	// The IDs for the requests
	private Vector requestIds;
	// Flag for the loop in run() to end
	private volatile boolean stopped;
	// Counter for next sent request
	private static int requestCounter = 0;
	
	// Creates the request queue object, sets up the connection helper and
	// starts the handler thread.
	public RequestQueue(MIDlet midlet, String serverName) {
		// Setup variables
		requestTypes = new Vector();
		// The four vectors are kept parallel. Each enqueue method appends one element to every
		// vector while holding the lock, and run() removes index 0 from every vector, so index i
		// of each vector belongs to the same request.
		callbacks = new Vector();
		requestArgs = new Vector();
		requestIds = new Vector();
		stopped = false;
		// The helper is set up before the thread starts, so no request can run before the helper
		// has the midlet and server name.
		Util.setMidlet(midlet, serverName);
		// Launch the request handler
		new Thread(this).start();
	}
	
	// Places a score submission request on the queue, along with its args, and 
	// calls the handler when it's finished.
	public synchronized final int enqueueSubmit(int score, String postalCode,
			String nickname, ResponseHandler handler) {
		// Args are "score|postalCode[|nickname]", for example 1200, "AB1", "Sam" gives
		// "1200|AB1|Sam". run() splits on the first two '|', so the postal code must not contain
		// one.
		requestTypes.addElement(REQ_SUBMIT_SCORE);
		callbacks.addElement(handler);
		// A null postal code becomes "" so the first '|' is still at a fixed place, for example
		// "1200|".
		if (postalCode == null) {
			postalCode = "";
		}
		String args = String.valueOf(score) + "|" + postalCode;
		// Add the nickname at end, only if given
		if (nickname != null)
			args += ("|" + nickname);
		requestArgs.addElement(args);
		// IDs start at 1. The value returned is the ID just stored. The counter is static, so it
		// is shared by every queue.
		requestIds.addElement(new Integer(++requestCounter));
		// The waiting thread wakes only after this synchronized method returns and releases the
		// lock.
		notify();
		return requestCounter;
	}
	
	// Places a stream fetch request on the queue, and calls the handler
	// when it's finished.
	public synchronized final int enqueueHighScores(String postalCode, int listType, 
			ResponseHandler handler) {
		requestTypes.addElement(REQ_GET_HIGH_SCORES);
		callbacks.addElement(handler);
		if (postalCode == null) {
			postalCode = "";
		}
		// "postalCode|level", for example "AB1|3". run() splits at the first '|', so the postal
		// code must not contain one.
		requestArgs.addElement(postalCode + "|" + String.valueOf(listType));
		requestIds.addElement(new Integer(++requestCounter));
		notify();
		return requestCounter;
	}
	
	// Places a nickname query request on the queue, and calls the handler
	// when it's finished.
	public synchronized final int enqueueNickname(ResponseHandler handler) {
		requestTypes.addElement(REQ_GET_NICKNAME);
		callbacks.addElement(handler);
		// This request takes no arguments, but a null entry keeps the vectors parallel.
		requestArgs.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
		return requestCounter;
	}
	
	// Places a registration request on the queue and calls the handler
	// when it's finished
	public synchronized final int enqueueRegister(String postalCode, String nickname,
			ResponseHandler handler) {
		requestTypes.addElement(REQ_REGISTER);
		callbacks.addElement(handler);
		// run() splits at the last '|' and only when it lies past index 0. "AB1|Sam" splits at 3,
		// while "|Sam" stays whole as the postal code.
		if (nickname != null)
			postalCode = postalCode + "|" + nickname;
		requestArgs.addElement(postalCode);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
		return requestCounter;
	}
	
	// Places request to report an integer to the server.
	// Puts the given String after the integer in the network request, if
	// not null.
	public synchronized final void enqueueRating(int rating, String comment, ResponseHandler handler) {
		requestTypes.addElement(REQ_RATE_GAME);
		callbacks.addElement(handler);
		// "7|abc" or just "7". The request uses up an ID even though none is returned.
		String args = Integer.toString(rating);
		if (comment != null)
			args += "|" + comment;
		requestArgs.addElement(args);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}
	
	// Places a "get list of recommended games" request on the queue
	public synchronized final void enqueueRecommended(ResponseHandler handler) {
		requestTypes.addElement(REQ_GET_RECOMMENDED);
		callbacks.addElement(handler);
		requestArgs.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}
	
	// Stops the handler thread from running
	public final void stop() {
		// stopped is volatile and is set before notify(). A waiting run() wakes, sees it and
		// returns, and a running one exits at the next loop check.
		stopped = true;
		synchronized (this) {
			notify();
		}
	}

	// Runs the main loop of the handler thread, which checks for waiting
	// requests and executes them.
	public final void run() {
		while (!stopped) {
			// Any exception while handling a request is ignored
			try {
				Integer nextRequest;
				ResponseHandler nextCallback;
				int requestId;
				String nextArgs;
				synchronized (this) {
					// The loop re-checks the queue after every wake, so a wake with nothing queued
					// simply waits again.
					while (true) {
						if (requestTypes.size() != 0) {
							nextRequest = (Integer)requestTypes.elementAt(0);
							nextCallback = (ResponseHandler)callbacks.elementAt(0);
							nextArgs = (String)requestArgs.elementAt(0);
							requestId = ((Integer)requestIds.elementAt(0)).intValue();
							// Remove from the queue
							requestTypes.removeElementAt(0);
							requestArgs.removeElementAt(0);
							callbacks.removeElementAt(0);
							requestIds.removeElementAt(0);
							break;
						}
						// Sleep until a request arrives or the queue is stopped
						try {
							wait();	
						} catch (InterruptedException e) {
						}
						// Requests still queued when stopped are dropped, and their handlers are
						// never called.
						if (stopped)
							return;
					}
				}
				// High-score requests pass the postal code and list type, separated by
				// a '|' in the requestArgs vector
				if (nextRequest == REQ_GET_HIGH_SCORES) {
					int splitPoint = nextArgs.indexOf("|");
					String postalCode = nextArgs.substring(0, splitPoint);
					int listType = Integer.parseInt(nextArgs.substring(splitPoint + 1));
					ResultList page = null;
					DataInputStream input;
					// readFrom returns the item count or -1, so an empty page (0) still counts as
					// success.
					if ((input = Util.getHighScore(listType, 10, postalCode)) != null
							 && (page = new ResultList()).readFrom(input) > -1) {
						// Handlers are not called once stop() is requested, even if the network
						// call finished.
						if (!stopped)
							nextCallback.onHighScores(page);
					} else {
						if (!stopped)
							nextCallback.onHighScoresFailed();
					}
				} else if (nextRequest == REQ_GET_NICKNAME) {
					StringBuffer responseVal = new StringBuffer();
					int result = Util.lookupUserProp("nickname", responseVal);
					if (!stopped) {
						// Only a positive result counts as success, and 0 goes to the error
						// handler.
						if (result > 0)
							nextCallback.onNickname(responseVal.toString());
						else
							nextCallback.onNicknameFailed(result);
					}
				} else if (nextRequest == REQ_SET_NICKNAME) {
					Util.setUserProp("nickname", nextArgs);
				} else if (nextRequest == REQ_GET_RECOMMENDED) {
					Vector games = fetchRecommendedGames();
					if (!stopped) {
						if (games != null)
							nextCallback.onRecommended(games);
						else
							nextCallback.onRecommendedFailed();
					}
				} else if (nextRequest == REQ_GET_STATS) {
					// The fetched stats are not passed on to the handler
					Hashtable info = fetchUserStats(nextArgs);
					if (!stopped && info != null && info.size() != 0) {
						if (!nextArgs.equals("") && nextArgs != null) {
							nextArgs.equals("GLOBAL_VIEW");
						}
					}
				} else if (nextRequest == REQ_SUBMIT_SCORE) {
					StringBuffer responseStr = new StringBuffer();
					// Split score, postal code and optional nickname
					int splitPoint1 = nextArgs.indexOf("|");
					int splitPoint2 = nextArgs.indexOf("|", splitPoint1 + 1);
					int score = Integer.parseInt(nextArgs.substring(0, splitPoint1));
					String postalCode;
					String nickname = null;
					if (splitPoint2 != -1) {
						postalCode = nextArgs.substring(splitPoint1 + 1, splitPoint2);
						nickname = nextArgs.substring(splitPoint2 + 1);
					} else {
						// Don't have nickname in arguments
						postalCode = nextArgs.substring(splitPoint1 + 1);
					}
					int result = Util.addHighScore(score, postalCode, nickname, responseStr);
					if (!stopped) {
						// Here a result of 0 counts as success, unlike the other requests, which
						// need a positive result.
						if (result >= 0)
							nextCallback.onScoreSubmitted(responseStr.toString());
						else
							nextCallback.onSubmitFailed();
					}
				} else if (nextRequest == REQ_REGISTER) {
					int splitPoint;
					String postalCode = nextArgs;
					String nickname = null;
					// "AB1|Sam" gives 3. "AB1" gives -1, so the whole string is the postal code.
					if ((splitPoint = postalCode.lastIndexOf('|')) > 0) {
						nickname = nextArgs.substring(splitPoint + 1);
						postalCode = nextArgs.substring(0, splitPoint);
					}
					StringBuffer responseStr = new StringBuffer();
					int result = Util.registerUser(postalCode, nickname, responseStr);
					// Register is the only request whose failure handler still runs after stop(),
					// with a fixed message.
					if (!stopped) {
						String response = responseStr.toString();
						if (result > 0)
							nextCallback.onRegistered(postalCode, response);
						else
							nextCallback.onRegisterFailed(response, result);
					} else
						nextCallback.onRegisterFailed("General network error. Please try to register again later.", result);
				} else if (nextRequest == REQ_RATE_GAME) {
					// An optional string may follow the reported integer
					int toSend, result;
					int splitPoint;
					// "5|abc" sends 5 with "abc", and "5" sends 5 with null.
					if ((splitPoint = nextArgs.indexOf("|")) != -1) {
						toSend = Integer.parseInt(nextArgs.substring(0, splitPoint));
						nextArgs = nextArgs.substring(splitPoint + 1);
					} else {						
						toSend = Integer.parseInt(nextArgs);
						nextArgs = null;
					}
					result = Util.rateGame(toSend, nextArgs);
					if (!stopped) {
						if (result > 0) {
							nextCallback.onRated(toSend);
						} else
							nextCallback.onRateFailed();
					}
				} // Done with request type branching
			} catch (Throwable t) {
				// Any Throwable, such as a parse error, a network error or a handler exception,
				// drops the request without calling its handler, and the loop goes on.
				continue;
			}
		} // End while for thread loop
	} // End thread
	
	// Downloads statistics for the given nickname
	// @return A hashtable mapping titles of stats --> data for them, or null.
	private static Hashtable fetchUserStats(String nickname) {
		// The reply is a status int, a count int, then count pairs of UTF strings. Status <= 0 or
		// a negative count gives null, and a count of 0 gives an empty table. A repeated key keeps
		// the later value. Any exception discards a partly filled table.
		Hashtable retV = null;
		HttpConnection c = null;
		DataOutputStream output = null;
		DataInputStream input = null;
		try {
			c = Util.openConnection();
			output = Util.openRequest(c, 1);
			output.writeUTF("M7GetUserStats");
			output.writeUTF(nickname);
			// Open the response and read values from it
			input = Util.readResponse(c);
			int status = input.readInt();
			// Check if an error occurred
			if (status <= 0)
				return null;
			// Bring in the number of stats that will be sent
			int numStats = input.readInt();
			if (numStats < 0)
				return null;
			retV = new Hashtable();
			// Read in (titleOfStat, stat value) pairs
			for (int i = 0; i < numStats; i++) {
				String key = input.readUTF();
				String value = input.readUTF();
				retV.put(key, value);
			}
		} catch(Exception e) {
			retV = null;
		} finally {
			// The early returns above also pass through here, so the streams and connection are
			// closed on every path.
			if (output != null) try {
				output.close();
			} catch (IOException ioe) {
				}
			if (input != null) try {
				input.close();
			} catch (IOException ioe) {
				}
			if (c != null) try {
				c.close();
			} catch (IOException ioe) {
				}
		}
		return retV;
	}
	
	// Downloads the list of recommended games
	// @return A vector of Strings of the recommended games, or null
	private static Vector fetchRecommendedGames() {	
		// The reply is a status int, a count int, then count UTF strings kept in received order.
		// Status <= 0, a negative count or any exception gives null, and 0 gives an empty vector.
		Vector retV = null;
		HttpConnection c = null;
		DataOutputStream output = null;
		DataInputStream input = null;
		try {
			c = Util.openConnection();
			output = Util.openRequest(c, 1);
			output.writeUTF("M7RecommendGame");
			// Open the response and read values from it
			input = Util.readResponse(c);
			int status = input.readInt();
			// Check if an error occurred
			if (status <= 0)
				return null;
			// Bring in the number of entries that will be sent
			int count = input.readInt();
			if (count < 0)
				return null;
			retV = new Vector();
			for (int i = 0; i < count; i++) {
				retV.addElement(input.readUTF());
			}
		} catch(Exception e) {
			retV = null;
		} finally {
			// Close the connection
			if (output != null) try {
				output.close();
			} catch (IOException ioe) {
				}
			if (input != null) try {
				input.close();
			} catch (IOException ioe) {
				}
			if (c != null) try {
				c.close();
			} catch (IOException ioe) {
				}
		}
		return retV;
	}
}
