package victor.pettengill.a4menbarber.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Patterns;

import org.joda.time.DateTimeConstants;

import java.util.HashMap;
import java.util.Locale;

import victor.pettengill.a4menbarber.Login;
import victor.pettengill.a4menbarber.MainActivity;
import victor.pettengill.a4menbarber.constant.Animation;

/**
 * Static helpers shared by the screens: restart, unit conversion, checks, alerts and lookups.
 */
public class Utils {

    /**
     * Nome de cada estado brasileiro e sua UF.
     */
    private static final HashMap<String, String> ESTADOS = new HashMap<>();

    static {
        ESTADOS.put("acre", "AC");
        ESTADOS.put("alagoas", "AL");
        ESTADOS.put("amapá", "AP");
        ESTADOS.put("amazonas", "AM");
        ESTADOS.put("bahia", "BA");
        ESTADOS.put("ceará", "CE");
        ESTADOS.put("distrito federal", "DF");
        ESTADOS.put("espírito santo", "ES");
        ESTADOS.put("goiás", "GO");
        ESTADOS.put("maranhão", "MA");
        ESTADOS.put("mato grosso", "MT");
        ESTADOS.put("mato grosso do sul", "MS");
        ESTADOS.put("minas gerais", "MG");
        ESTADOS.put("pará", "PA");
        ESTADOS.put("paraíba", "PB");
        ESTADOS.put("paraná", "PR");
        ESTADOS.put("pernambuco", "PE");
        ESTADOS.put("piauí", "PI");
        ESTADOS.put("rio de janeiro", "RJ");
        ESTADOS.put("rio grande do norte", "RN");
        ESTADOS.put("rio grande do sul", "RS");
        ESTADOS.put("rondônia", "RO");
        ESTADOS.put("roraima", "RR");
        ESTADOS.put("santa catarina", "SC");
        ESTADOS.put("são paulo", "SP");
        ESTADOS.put("sergipe", "SE");
        ESTADOS.put("tocantins", "TO");
    }

    /**
     * Clears the task and starts MainActivity afresh, then finishes the given activity.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A dialog with the message and an OK button that closes it.
     */
    public static void showAlert(Context context, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens Login over the given activity. Login closes itself after signing in and notifies
     * UsuarioObservable, so no result is awaited here.
     */
    public static void callLogin(Activity activity) {
        UtilView.getInstance().goToActivity(activity, Login.class, null, false, Animation.SLIDE_UP_BOTTOM);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The UF of a state's name, ignoring case, e.g. "São Paulo" gives "SP". Null for an unknown
     * name.
     */
    public static String getUfFromEstado(String estado) {
        if (estado == null) {
            return null;
        }
        return ESTADOS.get(estado.trim().toLowerCase(new Locale("pt", "BR")));
    }

    /**
     * The weekday key of the expediente data for a Joda day of the week (1 = Monday to 7 =
     * Sunday): "segunda", "terca", "quarta", "quinta", "sexta", "sabado", "domingo".
     */
    public static String getDia(int diaDaSemana) {
        switch (diaDaSemana) {
            case DateTimeConstants.MONDAY:
                return "segunda";
            case DateTimeConstants.TUESDAY:
                return "terca";
            case DateTimeConstants.WEDNESDAY:
                return "quarta";
            case DateTimeConstants.THURSDAY:
                return "quinta";
            case DateTimeConstants.FRIDAY:
                return "sexta";
            case DateTimeConstants.SATURDAY:
                return "sabado";
            default:
                return "domingo";
        }
    }
}
