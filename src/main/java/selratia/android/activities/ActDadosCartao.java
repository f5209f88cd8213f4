/*
 * Collects credit card details for the order returned by App.getPedido() and stores them back on
 * that order when the user confirms. onCreate runs the init methods in a fixed order: initCartao
 * must come first because it assigns the number, owner and installment layouts that later steps
 * read, and initBottomSheet must run before any info sheet is shown or back is pressed. Saved card
 * data is then copied into the fields before the installment watcher is attached, so that prefill
 * is not validated. Card numbers can also come from the card.io scanner, whose result arrives in
 * onActivityResult.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;

import selratia.android.App;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.R;
import selratia.android.cartaocredito.CardNumberTextWatcher;
import selratia.android.cartaocredito.CardTextInputLayout;
import selratia.android.cartaocredito.ExpiringDateTextWatcher;
import selratia.android.utilities.UtilFuncoes;

public class ActDadosCartao extends AppCompatActivity implements Serializable {

    /**
     * Layouts are looked up in the init methods called from onCreate; they are null before that.
     */
    public CardTextInputLayout cvvInputLayout;
    public CardTextInputLayout numeroCartaoInputLayout;
    public TextInputLayout nomeProprietario;
    public TextInputLayout numeroParcelas;
    public CardTextInputLayout dtExpiracaoInputLayout;
    public Button btnConfirmar;
    /**
     * Upper bound for the installment count, loaded from the payment plan; while it is 0 the
     * installment watcher does no range check.
     */
    public int numeroMaximoParcelas = 0;
    //informações do boton sheet
    public BottomSheetBehavior bottomSheetBehavior;
    public LinearLayout llBottomSheet;
    /**
     * Request code that ties the card.io scan result back to onScanPress.
     */
    public final int CARDIO_REQUEST_ID = 555;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_credit_card);
        initCartao();
        initDataExpiracao();
        initBottomSheet();
        initCvv();
        carregarQuantidadeParcelasPeloPlanoDePagamento();
        carregaDadosCartao();
        manipularAlteracaoQuantidadeParcelas();

        // Assigned after the installment watcher is attached; the watcher only touches it on later
        // user edits, when it is already set.
        btnConfirmar = (Button) findViewById(R.id.btnConfirmar);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validaCampos only checks that each field is non-empty; format checks happen in
                // the field watchers.
                if (validaCampos()) {
                    DadosCartaoCredito dadosCartaoCredito = new DadosCartaoCredito();
                    dadosCartaoCredito.setNumeroCartaoCredito(numeroCartaoInputLayout.getEditText().getText().toString());
                    dadosCartaoCredito.setNomeProprietario(nomeProprietario.getEditText().getText().toString().toUpperCase());
                    dadosCartaoCredito.setDataExpCartao(dtExpiracaoInputLayout.getEditText().getText().toString());
                    dadosCartaoCredito.setCodigoCVC(cvvInputLayout.getEditText().getText().toString());
                    dadosCartaoCredito.setNumeroParcelas(Integer.parseInt(numeroParcelas.getEditText().getText().toString()));
                    // The card brand is taken from the tag on the number EditText, not from the
                    // typed text.
                    dadosCartaoCredito.setBandeira(numeroCartaoInputLayout.getEditText().getTag().toString());
                    // Stores the card on the shared order; carregaDadosCartao reads it back the
                    // next time this screen opens.
                    App.getPedido().setDadosCartaoCredito(dadosCartaoCredito);
                    // Calls the superclass directly, so the overridden onBackPressed and its
                    // bottom-sheet check are skipped and the screen closes.
                    ActDadosCartao.super.onBackPressed();
                } else {
                    Toast toast = Toast.makeText(ActDadosCartao.this, "Favor informar todos os campos!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Picks the installment limit from the order's payment plan: getNumeroParcelas when it is
     * non-null, otherwise getNumeroParcelasPorPrazo. For example, a null count with a term value
     * of 3 gives a limit of 3, and a new order shows "3" in the field. numeroParcelas must already
     * be assigned by initCartao.
     */
    public final void carregarQuantidadeParcelasPeloPlanoDePagamento() {
        PlanoPagamento planoPagamento = App.getPedido().getPlanoPagamento();

        if(planoPagamento.getNumeroParcelas() != null)
            numeroMaximoParcelas = planoPagamento.getNumeroParcelas();
        else
            numeroMaximoParcelas = planoPagamento.getNumeroParcelasPorPrazo();

        // Se for um pedido novo, colocar a quantidade máxima de parcelas
        if(App.getPedido().getDadosCartaoCredito() == null && numeroParcelas.getEditText() != null)
            numeroParcelas.getEditText().setText(String.valueOf(numeroMaximoParcelas));
    }

    /**
     * Validates the installment count on every edit after onCreate; it is attached last so the
     * values set by the prefill steps do not trigger it.
     */
    public final void manipularAlteracaoQuantidadeParcelas() {
        if(numeroParcelas.getEditText() != null) {
            numeroParcelas.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With a limit of 6, typing "8" shows "Número máximo de parcelas é 6" and
                    // disables confirm, typing "0" shows the must-be-greater-than-0 message, and
                    // "4" clears the error.
                    if(numeroMaximoParcelas > 0) {
                        int valor = UtilFuncoes.toInt(s.toString());
                        if(valor < 1 || valor > numeroMaximoParcelas) {
                            notificarQuantidadeParcelasIncorretas(valor);
                        } else {
                            notificarQuantidadeParcelasCorretas();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the installment error and re-enables the confirm button that the incorrect case
     * disabled.
     */
    public final void notificarQuantidadeParcelasCorretas() {
        if(numeroParcelas.getEditText() != null) {
            numeroParcelas.setError(null);
            btnConfirmar.setEnabled(true);
        }
    }

    public final void notificarQuantidadeParcelasIncorretas(int quantidadeDigitada) {
        if(numeroParcelas.getEditText() != null) {
            String msgErro = "Número máximo de parcelas é " + numeroMaximoParcelas;
            // Values below 1 replace the maximum-count message.
            if(quantidadeDigitada < 1) msgErro = "Quantidade de parcelas deve ser maior que 0";
            numeroParcelas.setError(msgErro);
            btnConfirmar.setEnabled(false);
        }
    }

    /**
     * Finds the card-number, owner and installment layouts, shows a generic card icon at the start
     * of the number field, and defers the wiring of the number field's end icon and watcher.
     */
    public final void initCartao() {
        numeroCartaoInputLayout = (CardTextInputLayout) findViewById(R.id.numeroCartao);
        nomeProprietario = (TextInputLayout) findViewById(R.id.nomeTitular);
        nomeProprietario.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Assigned here because carregarQuantidadeParcelasPeloPlanoDePagamento and
        // carregaDadosCartao, called later in onCreate, both write to this field.
        numeroParcelas = findViewById(R.id.txtNumeroParcelas);

        numeroCartaoInputLayout.getEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(ActDadosCartao.this, R.drawable.payment_method_generic_card), null, null, null);

        // The posted block runs after onCreate returns, so the saved number set by
        // carregaDadosCartao is already in the field when the watcher is added.
        numeroCartaoInputLayout.post(new Runnable() {
            @Override
            public void run() {
                numeroCartaoInputLayout.getPasswordToggleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The end icon has two roles: with text present it clears the field, with
                        // an empty field it opens the scanner.
                        if (!numeroCartaoInputLayout.getEditText().getText().toString().isEmpty()) {
                            numeroCartaoInputLayout.getEditText().setText("");
                        } else {
                            ActDadosCartao.this.onScanPress(v);
                        }
                    }
                });

                // The watcher is given the layout and the message to show for an invalid number.
                numeroCartaoInputLayout.getEditText().addTextChangedListener(new CardNumberTextWatcher(numeroCartaoInputLayout, "Número do cartão de crédito inválido") {

                    @Override
                    public void onValidated(boolean valid, String cardType, String number) {
                    }
                });
            }
        });
    }

    /**
     * Starts the card.io scanner for a result. If the launching intent carries a bundle under the
     * given key, that bundle is passed on as the scanner options. Otherwise a fixed set is used:
     * logo hidden, expiry scanned, CVV and postal code not asked for, and the confirmation screen
     * skipped.
     */
    public void onScanPress(View v) {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        if (getIntent().hasExtra("xyz.belvi.Luhn.CARD_IO")) {
            // for customisation
            scanIntent.putExtras(getIntent().getBundleExtra("xyz.belvi.Luhn.CARD_IO"));
        } else {
            scanIntent.putExtra("io.card.payment.hideLogo", true)
                    .putExtra("io.card.payment.intentSenderIsPayPal", false)
                    .putExtra("io.card.payment.suppressManual", false)
                    .putExtra("io.card.payment.suppressConfirmation", true)
                    .putExtra("io.card.payment.scanExpiry", true)
                    .putExtra("io.card.payment.requireCVV", false)
                    .putExtra("io.card.payment.requirePostalCode", false)
                    .putExtra("io.card.payment.useCardIOLogo", false);
        }
        startActivityForResult(scanIntent, CARDIO_REQUEST_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Only scan results for this screen's request code that carry the scan-result extra are
        // handled; the result code is not checked.
        if (requestCode==CARDIO_REQUEST_ID&& data!=null && data.hasExtra("io.card.payment.scanResult")){
            CreditCard cardDetected= data.getParcelableExtra("io.card.payment.scanResult");
            numeroCartaoInputLayout.getEditText().setText(cardDetected.getFormattedCardNumber());
            if (cardDetected.isExpiryValid()){
                // Pads single-digit months, so 7 becomes "07".
                String month=String.valueOf(cardDetected.expiryMonth).length()==1? "0"+cardDetected.expiryMonth: String.valueOf(cardDetected.expiryMonth);
                // Keeps the year after its first two digits, so 2027 becomes "27", and the field
                // gets "07/27".
                String year=String.valueOf(cardDetected.expiryYear).substring(2);
                dtExpiracaoInputLayout.getEditText().setText(month+"/"+year);
            }

        }
    }

    /**
     * Sets up the expiry field. Focus changes swap the hint and validate the date when the field
     * is left, and a deferred block adds the info icon and a watcher that validates as the user
     * types.
     */
    public final void initDataExpiracao() {
        dtExpiracaoInputLayout = (CardTextInputLayout) findViewById(R.id.dataexpiracao);
        dtExpiracaoInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dtExpiracaoInputLayout.setHint("Data Exp.");
                } else {
                    // An empty field on blur gets the "MM/YY" hint back and no validation.
                    if (dtExpiracaoInputLayout.getEditText().getText().toString().isEmpty()) {
                        dtExpiracaoInputLayout.setHint("MM/YY");
                    } else {

                        if (ExpiringDateTextWatcher.isValidExpiringDate(dtExpiracaoInputLayout.getEditText().getText().toString())) {
                            dtExpiracaoInputLayout.setError("");
                        } else {
                            dtExpiracaoInputLayout.setError("Data de válidade inválida");
                        }
                        dtExpiracaoInputLayout.setHint("Data Exp.");
                    }
                }
            }
        });

        dtExpiracaoInputLayout.post(new Runnable() {
            @Override
            public void run() {
                // The end icon opens the info sheet with an illustration of where the expiry date
                // sits on the card.
                dtExpiracaoInputLayout.getPasswordToggleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfo("Data de Expiração", "É a data de validade que está na frente do seu cartão, próximo ao número do cartão",
                                getResources().getDrawable(R.drawable.payment_bank_card_expiration_info), false);
                    }
                });
                dtExpiracaoInputLayout.getEditText().addTextChangedListener(new ExpiringDateTextWatcher(dtExpiracaoInputLayout) {
                    @Override
                    public void onValidated(boolean valid, String cardType, int month, int year) {
                        // Revalidates the whole field text with the static check rather than using
                        // the valid flag passed in.
                        if (ExpiringDateTextWatcher.isValidExpiringDate(dtExpiracaoInputLayout.getEditText().getText().toString())) {
                            dtExpiracaoInputLayout.setError("");
                        } else {
                            dtExpiracaoInputLayout.setError("Data de válidade inválida");
                        }
                    }

                });
            }
        });
    }

    /**
     * A first back press collapses an open info sheet; a back press with the sheet not expanded
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to pass.
     */
    public final void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Masks the CVV as password text and makes its end icon open the CVV info sheet.
     */
    public final void initCvv() {
        cvvInputLayout = (CardTextInputLayout) findViewById(R.id.cvv);
        ((TextInputEditText) findViewById(R.id.cvvInputLayout)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvvInputLayout.post(new Runnable() {
            @Override
            public void run() {
                cvvInputLayout.getPasswordToggleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfo("CVC", "É o código de três ou quatro dígitos localizado no verso do cartão.",
                                getResources().getDrawable(R.drawable.payment_bank_card_cvv_info), false);
                    }
                });
            }
        });
    }

    /**
     * Fills the shared bottom sheet with a title, text and optional image and expands it. The
     * keyboard is hidden first so it does not cover the sheet. A null icon leaves whatever image
     * was shown before. The close-only option hides the image and labels the button "Close";
     * otherwise the image is shown and the button reads "Ok".
     */
    public final void showInfo(String titulo, String descricao, Drawable icone, boolean isCloseOnlyOption) {
        hideKeyboard();
        AppCompatTextView txtTitulo = (AppCompatTextView) llBottomSheet.findViewById(R.id.text_view_title);
        AppCompatTextView txtDescricao = (AppCompatTextView) llBottomSheet.findViewById(R.id.text_view_message);
        AppCompatImageView img = (AppCompatImageView) llBottomSheet.findViewById(R.id.image_View_Icon);
        if (isCloseOnlyOption) {
            llBottomSheet.findViewById(R.id.image_View_Icon).setVisibility(View.GONE);
            ((AppCompatButton) findViewById(R.id.btn_dismiss)).setText("Close");
        } else {
            llBottomSheet.findViewById(R.id.image_View_Icon).setVisibility(View.VISIBLE);
            ((AppCompatButton) findViewById(R.id.btn_dismiss)).setText("Ok");

        }
        txtTitulo.setText(titulo);
        txtDescricao.setText(descricao);
        if (icone != null)
            img.setImageDrawable(icone);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Binds the bottom-sheet behavior that showInfo, dismiss and onBackPressed use. A tap on the
     * sheet or on its dismiss button collapses it.
     */
    public final void initBottomSheet() {
        llBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        llBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(v);
            }
        });
    }

    public final void dismiss(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Copies card data already saved on the order into the fields. It returns true when there was
     * saved data and false for a new order; onCreate ignores the result.
     */
    public boolean carregaDadosCartao() {

        if (App.getPedido().getDadosCartaoCredito() != null) {
            numeroCartaoInputLayout.getEditText().setText(App.getPedido().getDadosCartaoCredito().getNumeroCartaoCredito());
            nomeProprietario.getEditText().setText(App.getPedido().getDadosCartaoCredito().getNomeProprietario().toUpperCase());
            numeroParcelas.getEditText().setText(String.valueOf(App.getPedido().getDadosCartaoCredito().getNumeroParcelas()));
            dtExpiracaoInputLayout.getEditText().setText(App.getPedido().getDadosCartaoCredito().getDataExpCartao());
            cvvInputLayout.getEditText().setText(String.valueOf(App.getPedido().getDadosCartaoCredito().getCodigoCVC()));
            return true;
        }
        return false;
    }

    /**
     * Checks each of the five fields for empty text and sets an error on every empty one rather
     * than stopping at the first, so all missing fields are marked at once. msgErro only records
     * that some field failed, and its last value is kept.
     */
    public boolean validaCampos() {
        String msgErro = null;

        if (numeroCartaoInputLayout.getEditText().getText().length() == 0) {
            msgErro = "Informe numero cartão";
            numeroCartaoInputLayout.setError("Informe numero cartão");
        }

        if (nomeProprietario.getEditText().getText().length() == 0) {
            msgErro = "Informe nome proprietario";
            nomeProprietario.setError("Informe nome proprietario");
        }

        if (numeroParcelas.getEditText().getText().length() == 0) {
            msgErro = "Informe numero parcelas";
            numeroParcelas.setError("Informe numero parcelas");
        }

        if (dtExpiracaoInputLayout.getEditText().getText().length() == 0) {
            msgErro = "Informe data Expiração";
            dtExpiracaoInputLayout.setError("Informe data Expiração");
        }

        if (cvvInputLayout.getEditText().getText().length() == 0) {
            msgErro = "Informe codigo CVV";
            cvvInputLayout.setError("Informe codigo CVV");
        }



        return msgErro == null;
    }
}
