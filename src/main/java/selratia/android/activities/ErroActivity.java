package selratia.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import selratia.android.R;

/**
 * Crash screen that App hands to the crash library: it runs in its own process after the app has
 * crashed, offers to restart the app (or close it) and shows the error details.
 */
public class ErroActivity extends AppCompatActivity {

    public CaocConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_erro);

        config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Started by hand, without the library's data: there is nothing to show.
        if (config == null) {
            finish();
            return;
        }

        if (config.getErrorDrawable() != null)
            ((ImageView) findViewById(R.id.imgErro)).setImageResource(config.getErrorDrawable());

        Button btnReiniciar = findViewById(R.id.btnReiniciar);
        final boolean reiniciar = config.isShowRestartButton() && config.getRestartActivityClass() != null;
        btnReiniciar.setText(reiniciar ? "Reiniciar" : "Fechar");
        btnReiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reiniciar)
                    CustomActivityOnCrash.restartApplication(ErroActivity.this, config);
                else
                    CustomActivityOnCrash.closeApplication(ErroActivity.this, config);
            }
        });

        Button btnDetalhes = findViewById(R.id.btnDetalhesErro);
        btnDetalhes.setVisibility(config.isShowErrorDetails() ? View.VISIBLE : View.GONE);
        btnDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ErroActivity.this)
                        .setTitle("Detalhes do erro")
                        .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(ErroActivity.this, getIntent()))
                        .setPositiveButton("Fechar", null)
                        .show();
            }
        });
    }
}
