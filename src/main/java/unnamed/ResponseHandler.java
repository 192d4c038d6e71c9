package unnamed;

import java.util.Vector;

// Receives the outcome of each request that RequestQueue runs; the methods are called on the
// queue's thread. ChatScreen implements it.
public interface ResponseHandler {
	// getHighScore: the page read, or the failure
	void showRecord(ResultList payload);
	void onNext();
	// LookupUserProp("nickname"): the name, or the code (-40 = not registered)
	void showMessage(String message);
	void onSelect(int code);
	// M7RecommendGame: the list of games, or the failure
	void showList(Vector entries);
	void onBack();
	// addHighScore: the server's text, or the failure
	void onFailure(String reason);
	void onShow();
	// REGISTERUSER: the name sent and the server's text, or the server's text and code
	// (-40 or below = a user error, the name entry is offered again)
	void showPair(String name, String playerId);
	void showItem(String message, int code);
	// RATEGAME: the rating sent, or the failure
	void onKey(int score);
	void onHide();
}
