package pt.vodafone.dador.communication;

public class CommSettings {

	public static final String SERVERURL			="dador.pt";
	
	/**
	 * These are compile-time constant expressions, so the Java compiler inlines the finished
	 * string into each class that reads them. After SERVERURL changes, those classes must be
	 * recompiled, or they keep the old host.
	 */
	public static final String URI_ARTICLES 			= "https://"+SERVERURL+"/api/1.0/article.json";
	public static final String URI_BLOOD 				= "https://"+SERVERURL+"/api/1.0/blood_types.json";
	/**
	 * Unlike the .json endpoints, this one and URI_STORYRETRIEVE end in a slash. They are path
	 * prefixes and name no complete resource until a further segment is appended.
	 */
	public static final String URI_DETARTICLES 			= "https://"+SERVERURL+"/api/1.0/article/";
	public static final String URI_DISTRICTS 			= "https://"+SERVERURL+"/api/1.0/districts.json";
	public static final String URI_NOTIFICATIONLIST 	= "https://"+SERVERURL+"/api/1.0/notification.json";
	public static final String URI_QUESTIONARIO 		= "https://"+SERVERURL+"/api/1.0/wizard/submit_possodarsangue.json";
	public static final String URI_REGISTERREGID 		= "https://"+SERVERURL+"/api/1.0/push_notifications.json";
	public static final String URI_RESERVAS				= "https://"+SERVERURL+"/api/1.0/blood_types/reserves.json";
	public static final String URI_PROFILE 				= "https://"+SERVERURL+"/api/1.0/custom_user/profile.json";
	public static final String URI_LOGIN	 			= "https://"+SERVERURL+"/api/1.0/user/login.json";
	public static final String URI_REGISTO	 			= "https://"+SERVERURL+"/api/1.0/custom_user/register.json";
	public static final String URI_FBLOGIN				= "https://"+SERVERURL+"/api/1.0/fboauth/connect.json";
	public static final String URI_LOGOUT				= "https://"+SERVERURL+"/api/1.0/user/logout.json";
	public static final String URI_RECOVERPASSWORD		= "https://"+SERVERURL+"/api/1.0/custom_user/password.json";
	public static final String URI_E11DARSANGUE 		= "https://"+SERVERURL+"/api/1.0/recolha/search.json";
	public static final String URI_PROFILE_QUESTIONARIO = "https://"+SERVERURL+"/api/1.0/questionario/questionario.json";
	public static final String URI_PROFILE_QUESTSUBMIT 	= "https://"+SERVERURL+"/api/1.0/questionario/submit.json";
	public static final String URI_MESSAGES				= "https://"+SERVERURL+"/api/1.0/dador/message.json";
	public static final String URI_RANDMESSAGES			= "https://"+SERVERURL+"/api/1.0/dador/random_message.json";
	public static final String URI_MSGBLOODTYPE			= "https://"+SERVERURL+"/api/1.0/dador/user_message_blood_type.json";
	public static final String URI_PROFILEUPD 			= "https://"+SERVERURL+"/api/1.0/custom_user/profile_update.json";
	public static final String URI_JOGO					= "https://"+SERVERURL+"/api/1.0/jogo/medalhas.json";
	public static final String URI_PARTILHARPARAMS		= "https://"+SERVERURL+"/api/1.0/jogo/partilhar_crypt.json";
	public final static String URI_STORYCREATE			= "https://"+SERVERURL+"/api/1.0/history.json";
	public final static String URI_STORYRETRIEVE		= "https://"+SERVERURL+"/api/1.0/history/";
	public final static String URI_NOTIFICATIONFLAG		= "https://"+SERVERURL+"/api/1.0/notification/flag_as_seen.json";
	public static final String URI_RANK					= "https://"+SERVERURL+"/api/1.0/jogo/pontuacao.json";
	public static final String URI_PONTUACAO			= "https://"+SERVERURL+"/api/1.0/jogo/core_pontuacao.json";
	public static final String URI_QUESTPERFIL			= "https://"+SERVERURL+"/api/1.0/dador/question_profile.json";
	
	
	/**
	 * Method codes passed with a URI to HandleRequests.getRequest. Every code in this group holds
	 * 1 and every code in the next group holds 0, so the value cannot tell apart two requests
	 * whose codes come from the same group.
	 */
	public final static byte METHOD_DISTRICTS 				= 1;
	public final static byte METHOD_ARTICLES  				= 1;
	public final static byte METHOD_DETARTICLES  			= 1;
	public final static byte METHOD_NOTIFICATIONLIST 		= 1;
	public final static byte METHOD_BLOOD 					= 1;
	public final static byte METHOD_STORY					= 1;
	
	/**
	 * The codes are grouped by value, not in the order of the URIs above. METHOD_STORY has no URI
	 * of the same name, and URI_STORYRETRIEVE has no METHOD constant of its own.
	 */
	public final static byte METHOD_REGISTERREGID			= 0;
	public final static byte METHOD_QUESTIONARIO			= 0;
	public final static byte METHOD_PROFILE					= 0;
	public final static byte METHOD_LOGIN					= 0;
	public final static byte METHOD_FBLOGIN					= 0;
	public final static byte METHOD_LOGOUT					= 0;
	public final static byte METHOD_RECOVERPASSWORD			= 0;
	public final static byte METHOD_E11DARSANGUE			= 0;
	public final static byte METHOD_PROFILE_QUESTIONARIO	= 0;
	public final static byte METHOD_PROFILE_QUESTSUBMIT		= 0;
	public final static byte METHOD_MESSAGES				= 0;
	public final static byte METHOD_RANDMESSAGES			= 0;
	public final static byte METHOD_MSGBLOODTYPE			= 0;
	public final static byte METHOD_PROFILEUPD				= 0;
	public final static byte METHOD_JOGO					= 0;
	public final static byte METHOD_PARTILHARPARAMS			= 0;
	public final static byte METHOD_RESERVAS				= 0;
	public final static byte METHOD_REGISTO					= 0;
	public final static byte METHOD_STORYCREATE				= 0;
	public final static byte METHOD_RANK					= 0;
	public final static byte METHOD_PONTUACAO				= 0;
	public final static byte METHOD_QUESTPERFIL				= 0;
	public final static byte METHOD_NOTIFICATIONFLAG		= 0;
	
	
}
