/*
 * Shares the current message or picture on Facebook through the Facebook Android SDK session, and
 * reports back to the owning activity through IFacebookCallbacks. When a share image is set,
 * publishFeedDialog hands off to publishImage. publishImage makes sure every entry of PERMISSIONS
 * is granted, asking for them first if needed, then shows a preview dialog whose Share button
 * uploads the photo with the edited text. Without an image it opens the SDK feed web dialog,
 * filled from the inherited mMessagesShare map. Both paths call makeLogin when no session is
 * active and stop there, so the caller must ask again after login.
 */
package pt.vodafone.dador;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.activities.BaseActivity;

public class FacebookHandle extends Sharable {

	/**
	 * Publish permissions needed before an image upload; isSubsetOf checks them against what the
	 * session holds.
	 */
	public static final List<String> PERMISSIONS = Arrays.asList("email", "publish_actions", "publish_stream", "photo_upload");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;

	private String pictureLink = "/sites/all/themes/dador/images/facebook_post/partilha_home.png";

	/**
	 * Receives login tokens and post results; it is the activity from the constructor unless
	 * replaced through setmCallbacks.
	 */
	private IFacebookCallbacks mCallbacks;

	/**
	 * "face_open" becomes the share-token suffix in Sharable, and the activity doubles as the
	 * callback target.
	 */
	public FacebookHandle(BaseActivity activity) {
		super(activity, "face_open");
		mCallbacks = activity;
	}

	public void makeLogin() {
		Toast.makeText(mActivity, "Efectuando login no Facebook...", Toast.LENGTH_LONG).show();
		// Only opens a session when none exists; with any active session, open or not, the call
		// just shows the toast.
		if (Session.getActiveSession() == null) {

			// The true flag lets the SDK show its login UI; the callback may fire on several state
			// changes but reports the token only once the session is open.
			Session.openActiveSession(mActivity, true, new Session.StatusCallback() {

				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						mCallbacks.justLoggedin(session.getAccessToken());

					}
				}
			});
		}
	}

	/**
	 * Reports the given session's token straight to the callbacks without checking that the
	 * session is open.
	 */
	public void setSession(Session session) {
		mCallbacks.justLoggedin(session.getAccessToken());

	}

	private void requestPermissions() {
		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		// Asks only when at least one of the four permissions is missing; the added callback stays
		// registered and reports the token on each later open state.
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			pendingPublishReauthorization = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, PERMISSIONS);
			session.requestNewPublishPermissions(newPermissionsRequest);
			session.addCallback(new Session.StatusCallback() {

				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						mCallbacks.justLoggedin(session.getAccessToken());

					}
				}
			});
		}
	}

	public void publishImage(final Bundle params) {
		if (Session.getActiveSession() == null) {
			makeLogin();
		} else {

			// Permissions are read at call time; e.g. a session holding only "email" fails the
			// check and triggers a request.
			List<String> permissions = Session.getActiveSession().getPermissions();

			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, PERMISSIONS);
				Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
				// Registered after the request is sent; it removes itself on its first state
				// change, so a later unrelated change cannot publish a second time.
				Session.getActiveSession().addCallback(new Session.StatusCallback() {

					// callback when session changes state: the answer to this request, heard once
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						session.removeCallback(this);
						List<String> permissions = session.getPermissions();
						// If the user declined any permission, nothing is published and the
						// callbacks are not told.
						if (isSubsetOf(PERMISSIONS, permissions)) {
							publishTheImage(params);
						}
					}
				});
			} else {
				publishTheImage(params);
			}
		}
	}

	private void publishTheImage(final Bundle parameters) {
		Toast.makeText(mActivity, "A publicar imagem...", Toast.LENGTH_LONG).show();

		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Dador.pt - Partilhar imagem");

		// The preview shows the bitmap and caption and prefills an editable message with the
		// description, so the user can change the posted text.
		LinearLayout container = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.eshareimg, null);
		((ImageView)container.findViewById(R.id.fbsh_img)).setImageBitmap(mShareImage);
		((TextView)container.findViewById(R.id.fbsh_caption)).setText(mMessagesShare.get("caption"));
		final EditText message = ((EditText)container.findViewById(R.id.fbsh_message));
		message.setText(mMessagesShare.get("description"));
		builder.setView(container);

		builder.setPositiveButton("Partilhar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Uses whatever session is active when Share is pressed, not when the dialog was
				// built.
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mShareImage, new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						JSONObject result = null;
						try {
							// a failed upload carries no graph object
							if (response.getGraphObject() != null) {
								result = response.getGraphObject().getInnerJSONObject();

								try {
									String id = result.getString("id");
								} catch (JSONException e) {
									Log.i("Fbook", "JSON error " + e.getMessage());
								}
							}
							FacebookRequestError error = response.getError();
							if (error != null) {
								Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity.getApplicationContext(), "Partilha efectuada com sucesso!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Unexpected failures are only logged; the finally block still
							// dismisses the dialog despite the return.
							Log.e("AND", e.getLocalizedMessage());
							return;
						} finally {
							dialog.dismiss();
						}

					}
				});
				// The message is read when Share is clicked, so edits made in the dialog are what
				// gets posted.
				Bundle pars = request.getParameters();
				pars.putString("message", message.getEditableText().toString());
				request.setParameters(pars);
				// Runs asynchronously; onCompleted above runs once the SDK has the answer.
				Request.executeBatchAsync(request);

			}
		});
		builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * True when every element of subset is in superset, and true for an empty subset; e.g.
	 * ["email","publish_actions"] against PERMISSIONS fails at "publish_stream".
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null params gets a new Bundle; name, caption, description and link from the shared map
	 * overwrite those keys, and any other keys the caller set stay.
	 */
	private Bundle makeParams(Bundle params, boolean withPicture) {
		if (params == null) {
			params = new Bundle();
		}
		params.putString("name", mMessagesShare.get("name"));
		params.putString("caption", mMessagesShare.get("caption"));
		params.putString("description", mMessagesShare.get("description"));
		params.putString("link", mMessagesShare.get("link"));
		return params;
	}

	/**
	 * Writes into the static map, so every sharer sees the new picture until a constructor resets
	 * the map.
	 */
	public void setPictureLink(String picturelk) {
		pictureLink = picturelk;
		mMessagesShare.put("picture", picturelk);

	}

	public void publishFeedDialog(Bundle params) {
		// A set share image always takes the photo-upload path instead of the feed dialog.
		if (mShareImage != null) {
			publishImage(params);
		} else {

			if (Session.getActiveSession() == null) {
				makeLogin();
			} else {
				Bundle finalparam = makeParams(params, mShareImage == null);

				try {
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), finalparam).setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {
							// A null error with a post_id means the story was posted; a null error
							// without one means the dialog's own cancel.
							if (error == null) {
								// When the story is posted, echo the success
								final String postId = values.getString("post_id");
								if (postId != null) {
									Toast.makeText(mActivity, "Partilha efectuada com sucesso!", Toast.LENGTH_SHORT).show();
									mCallbacks.posted(true);
								} else {
									// User clicked the Cancel button
									Toast.makeText(mActivity.getApplicationContext(), "Publicação cancelada", Toast.LENGTH_SHORT).show();
									mCallbacks.posted(false);
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Toast.makeText(mActivity.getApplicationContext(), "Publicação cancelada", Toast.LENGTH_SHORT).show();
								mCallbacks.posted(false);
							} else {
								// Generic, ex: network error
								Toast.makeText(mActivity.getApplicationContext(), "Erro ao publicar história", Toast.LENGTH_SHORT).show();
								mCallbacks.posted(false);
							}
						}
					})).build();
					feedDialog.show();
				} catch (Exception e) {
					// Building or showing the dialog can throw; the failure is only logged and
					// posted is never called.
					Log.e("FBLogin", e.getMessage());

				}
			}
		}
	}

	public void onSaveInstanceState(Bundle outState, boolean pendingPublish) {
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublish);
	}

	/**
	 * Needs both an active session and a non-null token; a session without a token counts as
	 * logged out.
	 */
	public boolean isLoggedin() {
		return (Session.getActiveSession() != null) && (Session.getActiveSession().getAccessToken() != null);
	}

	/**
	 * justLoggedin receives the access token once a session is open; posted is true only when the
	 * feed dialog returns a post id.
	 */
	public static interface IFacebookCallbacks {
		public void justLoggedin(String token);

		public void loggingIn();

		public void publishingImage();

		public void posted(boolean publish);
	}

	public IFacebookCallbacks getmCallbacks() {
		return mCallbacks;
	}

	public void setmCallbacks(IFacebookCallbacks mCallbacks) {
		this.mCallbacks = mCallbacks;
	}
}
