package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Facebook login, bind and unbind (the routes of Brasaria_SocialLogin_Charging), plus the Facebook
 * share, game request and friend list functions. Every Facebook dialog answers through
 * onActivityResultBrasariaPay; results for the game go out as spreads events (PhotoShare,
 * Friend_Invitation, FB_GetFriendList*, FB_Logout).
 */
public class Brasaria_FBLogin_Charging extends Brasaria_SocialLogin_Charging
{

	public final static String userPlatformId = "0231";

	private CallbackManager mCallbackManager;
	private ShareDialog mShareDialog;
	private GameRequestDialog mGameRequestDialog;
	/**
	 * The last answer of each friend list, for its paging commands.
	 */
	private GraphResponse mFriendList = null;
	private GraphResponse mInvitableList = null;
	/**
	 * Whether the share on show is a photo share, the only one whose answer goes to the game.
	 */
	private boolean mSharingPhoto = false;

	public Brasaria_FBLogin_Charging()
	{
		super(userPlatformId);
	}

	/**
	 * Registers the login, share and game-request answers; fires no login callback.
	 */
	public void Init()
	{
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);

		mShareDialog = new ShareDialog(Brasaria_Entry_Model.mActivity);
		mShareDialog.registerCallback(mCallbackManager, mShareCallback);

		mGameRequestDialog = new GameRequestDialog(Brasaria_Entry_Model.mActivity);
		mGameRequestDialog.registerCallback(mCallbackManager, mGameRequestCallback);
	}

	public void SetLoginCallback(FBLib_Login_callback callback)
	{
		mLogin_callback = callback;
	}

	public void fb_login()
	{
		ISChange = false;
		IsBindAccount = false;
		LogIn();
	}

	/**
	 * The switch-account login: the current Facebook session is dropped first.
	 */
	public void SwitchAccount()
	{
		ISChange = true;
		IsBindAccount = false;
		LoginManager.getInstance().logOut();
		LogIn();
	}

	/**
	 * The game's logout: the Facebook session ends and the game hears "FB_Logout".
	 */
	public void logout()
	{
		brasaria_logout();
		Brasaria_Statics.SendSpreads("FB_Logout", "0");
	}

	/**
	 * Ends the Facebook session silently.
	 */
	public void brasaria_logout()
	{
		LoginManager.getInstance().logOut();
	}

	@Override
	protected void SignOut()
	{
		brasaria_logout();
	}

	public void Destroyed()
	{
		LoginManager.getInstance().unregisterCallback(mCallbackManager);
	}

	public void onStart()
	{
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Login; share (text) or (title, text, link); PhotoShare (image path); Friend_Invitation (title,
	 * message); FB_GetFriendList, _taggable, _invitable and the paging commands: _next and _after
	 * page forward and _previous and _before back through the last friend list, _invitable_after
	 * and _invitable_before through the last invitable list. GetFriendInfo has no answer route and
	 * only logs. Always answers "".
	 */
	public String Channel_Spreads(String... Params)
	{
		String command = Params[0];
		Logs.i("info", "FBLogin Channel_Spreads " + command);
		if (command.equals("Login"))
		{
			fb_login();
		}
		else if (command.equals("share"))
		{
			if (Params.length >= 4)
			{
				ShareLink(Params[1], Params[2], Params[3]);
			}
			else
			{
				ShareLink(null, Params.length > 1 ? Params[1] : null, null);
			}
		}
		else if (command.equals("PhotoShare"))
		{
			ShareImage(Params.length > 1 ? Params[1] : null);
		}
		else if (command.equals("Friend_Invitation"))
		{
			GameRequestContent content = new GameRequestContent.Builder()
					.setTitle(Params.length > 1 ? Params[1] : null)
					.setMessage(Params.length > 2 ? Params[2] : null)
					.build();
			mGameRequestDialog.show(content);
		}
		else if (command.equals("FB_GetFriendList"))
		{
			GetFriendList("/me/friends", command);
		}
		else if (command.equals("FB_GetFriendList_taggable"))
		{
			GetFriendList("/me/taggable_friends", command);
		}
		else if (command.equals("FB_GetFriendList_invitable"))
		{
			GetFriendList("/me/invitable_friends", command);
		}
		else if (command.equals("FB_GetFriendList_next") || command.equals("FB_GetFriendList_after"))
		{
			GetFriendListPage(mFriendList, GraphResponse.PagingDirection.NEXT, command);
		}
		else if (command.equals("FB_GetFriendList_previous") || command.equals("FB_GetFriendList_before"))
		{
			GetFriendListPage(mFriendList, GraphResponse.PagingDirection.PREVIOUS, command);
		}
		else if (command.equals("FB_GetFriendList_invitable_after"))
		{
			GetFriendListPage(mInvitableList, GraphResponse.PagingDirection.NEXT, command);
		}
		else if (command.equals("FB_GetFriendList_invitable_before"))
		{
			GetFriendListPage(mInvitableList, GraphResponse.PagingDirection.PREVIOUS, command);
		}
		return "";
	}

	/**
	 * A photo share when imgUri is given, otherwise a link share of message with mediaUri.
	 */
	public void GoSnsShare(int type, String title, String message, String imgUri, String mediaUri)
	{
		if (!Brasaria_Statics.IsNull(imgUri))
		{
			ShareImage(imgUri);
		}
		else
		{
			ShareLink(title, message, mediaUri);
		}
	}

	/**
	 * Facebook shares no title with a link; it is only logged.
	 */
	private void ShareLink(String title, String text, String link)
	{
		Logs.i("info", "FBLogin share title = " + title);
		mSharingPhoto = false;
		ShareLinkContent.Builder content = new ShareLinkContent.Builder().setQuote(text);
		if (!Brasaria_Statics.IsNull(link))
		{
			content.setContentUrl(Uri.parse(link));
		}
		mShareDialog.show(content.build());
	}

	private void ShareImage(String imagePath)
	{
		if (Brasaria_Statics.IsNull(imagePath))
		{
			Brasaria_Statics.SendSpreads("PhotoShare", "2");
			return;
		}
		mSharingPhoto = true;
		SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(imagePath))).build();
		mShareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
	}

	/**
	 * Answers the spreads event named command with the list's JSON, or "" when it failed.
	 */
	private void GetFriendList(String graphPath, final String command)
	{
		GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath, FriendListAnswer(command))
				.executeAsync();
	}

	/**
	 * The page before or after the last list; "" when there is none.
	 */
	private void GetFriendListPage(GraphResponse list, GraphResponse.PagingDirection direction, final String command)
	{
		GraphRequest request = list == null ? null : list.getRequestForPagedResults(direction);
		if (request == null)
		{
			Brasaria_Statics.SendSpreads(command, "");
			return;
		}
		request.setCallback(FriendListAnswer(command));
		request.executeAsync();
	}

	/**
	 * Keeps the answer for paging and sends it as spreads event command.
	 */
	private GraphRequest.Callback FriendListAnswer(final String command)
	{
		return new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				KeepFriendList(command, response);
				Brasaria_Statics.SendSpreads(command, response.getJSONObject() == null ? "" : response.getJSONObject().toString());
			}
		};
	}

	private void KeepFriendList(String command, GraphResponse response)
	{
		if (command.contains("invitable"))
		{
			mInvitableList = response;
		}
		else if (!command.contains("taggable"))
		{
			mFriendList = response;
		}
	}

	@Override
	protected void LogIn()
	{
		LoginManager.getInstance().logInWithReadPermissions(Brasaria_Entry_Model.mActivity,
				Arrays.asList("public_profile", "email"));
	}

	/**
	 * On success the token and user id go to Brasaria_Statics.mHashMap_Login, then to the login
	 * check or to binding. A cancelled login fails as a failed one.
	 */
	private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>()
	{
		@Override
		public void onSuccess(LoginResult result)
		{
			AccessToken token = result.getAccessToken();
			Logs.i("info", "FBLogin onSuccess userId = " + token.getUserId());

			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("token", token.getToken());
			Brasaria_Statics.mHashMap_Login.put("userId", token.getUserId());
			SignedIn();
		}

		@Override
		public void onCancel()
		{
			Logs.i("info", "FBLogin onCancel");
			SignInFailed();
		}

		@Override
		public void onError(FacebookException error)
		{
			Logs.i("info", "FBLogin onError " + error);
			SignInFailed();
		}
	};

	/**
	 * PhotoShare answers "0" shared, "1" cancelled, "2" failed; a text share has no answer route.
	 */
	private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>()
	{
		@Override
		public void onSuccess(Sharer.Result result)
		{
			Logs.i("info", "FBLogin share postId = " + result.getPostId());
			SharePhotoAnswer("0");
		}

		@Override
		public void onCancel()
		{
			SharePhotoAnswer("1");
		}

		@Override
		public void onError(FacebookException error)
		{
			Logs.i("info", "FBLogin share error " + error);
			SharePhotoAnswer("2");
		}
	};

	private void SharePhotoAnswer(String answer)
	{
		if (mSharingPhoto)
		{
			Brasaria_Statics.SendSpreads("PhotoShare", answer);
		}
	}

	/**
	 * Friend_Invitation answers "0" sent, "1" cancelled, "2" failed.
	 */
	private FacebookCallback<GameRequestDialog.Result> mGameRequestCallback = new FacebookCallback<GameRequestDialog.Result>()
	{
		@Override
		public void onSuccess(GameRequestDialog.Result result)
		{
			Logs.i("info", "FBLogin request " + result.getRequestId() + " to " + result.getRequestRecipients());
			Brasaria_Statics.SendSpreads("Friend_Invitation", "0");
		}

		@Override
		public void onCancel()
		{
			Brasaria_Statics.SendSpreads("Friend_Invitation", "1");
		}

		@Override
		public void onError(FacebookException error)
		{
			Logs.i("info", "FBLogin request error " + error);
			Brasaria_Statics.SendSpreads("Friend_Invitation", "2");
		}
	};

	/* FB登陆接口 */
	public interface FBLib_Login_callback extends Login_callback
	{
	}
}
