package unnamed;

import java.util.Vector;

// Receives the outcome of each request that RequestQueue runs; the methods are called on the
// queue's thread. ChatScreen implements it.
public interface ResponseHandler {
	// getHighScore: the page read, or the failure
	void onHighScores(ResultList page);
	void onHighScoresFailed();
	// LookupUserProp("nickname"): the name, or the code (-40 = not registered)
	void onNickname(String nickname);
	void onNicknameFailed(int code);
	// M7RecommendGame: the list of games, or the failure
	void onRecommended(Vector games);
	void onRecommendedFailed();
	// addHighScore: the server's text, or the failure
	void onScoreSubmitted(String reply);
	void onSubmitFailed();
	// REGISTERUSER: the name sent and the server's text, or the server's text and code
	// (-40 or below = a user error, the name entry is offered again)
	void onRegistered(String name, String reply);
	void onRegisterFailed(String reply, int code);
	// RATEGAME: the rating sent, or the failure
	void onRated(int rating);
	void onRateFailed();
}
