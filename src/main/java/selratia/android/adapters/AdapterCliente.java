/*
 * Binds a list of customers to a RecyclerView with a fast-scroll letter bubble, showing status
 * icons, colours and optional detail sections on each row. Feature settings are read once in the
 * constructor. The exibir* flags are read when a ViewHolder is created, to decide which optional
 * views are looked up or hidden, and again at bind time, to decide which ones are filled. For that
 * reason those flags need to be set before the first holder is created. onBindViewHolder queries
 * GeoLocations and Titulos for every row it draws, and clicks are passed on to the context when it
 * implements OnItemClickListener or OnItemLongClickListener.
 */
package selratia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Data.Utilities.Validacoes;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.Titulos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;

/**
 *
 * Classe adaptadora responsável pela listagem de clientes
 *
 */

public class AdapterCliente extends RecyclerView.Adapter<AdapterCliente.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Implemented by the hosting context to receive a tapped customer; each click checks for it
     * with instanceof.
     */
    public interface OnItemClickListener {
        void onItemClick(Cliente cliente);
    }

    public interface OnItemLongClickListener {
        void onLongClick(Cliente cliente);
    }

    /**
     * Every callback reads this list directly by position, so a caller that changes it must notify
     * the adapter itself.
     */
    public List<Cliente> clientes;
    public LayoutInflater layoutInflater;
    public Context context;

    public boolean exibirEndereco = false;
    public boolean exibirRamo = false;
    public boolean exibirCpfCnpj = false;
    public boolean exibirNomeFantasia = false;
    public boolean exibirPositivacao = false;
    /**
     * Unlike the other flags, this one only switches the extra-information block's visibility at
     * bind time, so it can change after holders exist. toggleExibirInformacoes does not redraw, so
     * the caller must notify the adapter before rows change.
     */
    public boolean exibirMaisInformacoes = false;
    public boolean sinalizaClientes = false;

    /**
     * The coloured and grey version of each status icon is loaded once in the constructor and
     * reused for every row.
     */
    public Drawable ic_checkin;
    public Drawable ic_positivado;
    public Drawable ic_atendido_roteiro_atual;
    public Drawable ic_pedido_pendente;
    public Drawable ic_plano_negociado;

    public Drawable ic_checkin_gray;
    public Drawable ic_positivado_gray;
    public Drawable ic_atendido_roteiro_atual_gray;
    public Drawable ic_pedido_pendente_gray;
    public Drawable ic_plano_negociado_gray;

    public boolean fonteMenorNomeCli;

    public boolean ENVIAR_CLIENTES_RCA_9999;

    public boolean getExibirMaisInformacoes() {
        return exibirMaisInformacoes;
    }

    public void toggleExibirInformacoes() {
        exibirMaisInformacoes = !exibirMaisInformacoes;
    }

    /**
     * These setters only raise flags. ViewHolder looks up a section's text views only when its
     * flag is already set, so they must be called before the list is first laid out.
     */
    public void exibirEndereco() {
        exibirEndereco = true;
    }

    public void exibirRamo() {
        exibirRamo = true;
    }

    public void exibirCpfCnpj() {
        exibirCpfCnpj = true;
    }

    public void exibirNomeFantasia() {
        exibirNomeFantasia = true;
    }

    public void exibirPositivacao() {
        exibirPositivacao = true;
    }


    @Override
    public String getSectionName(int position) {
        // Drives the fast-scroll bubble from the first letter of getNome(), using the same
        // fallback as onBindViewHolder when the name is null or empty.
        Cliente cliente = clientes.get(position);
        String nome = cliente.getNome();
        // Example: a customer with no name and trade name "Boa Vista" is filed under "B", and one
        // with neither is filed under "A".
        if (Primitives.IsNullOrEmpty(nome))
            nome = Primitives.IsNullOrEmpty(cliente.getFantasia()) ? "A" : cliente.getFantasia();
        return String.valueOf(nome.charAt(0)).toUpperCase();
    }

    public AdapterCliente(Context context, List<Cliente> clientes, boolean exibirMaisInformacoes) {
        this.context = context;
        this.clientes = clientes;
        layoutInflater = LayoutInflater.from(context);
        this.exibirMaisInformacoes = exibirMaisInformacoes;

        // Loaded through the version-aware getDrawable below.
        ic_checkin = getDrawable(context, R.drawable.ic_checkin);
        ic_positivado = getDrawable(context, R.drawable.ic_positivado);
        ic_atendido_roteiro_atual = getDrawable(context, R.drawable.ic_atendido_roteiro_atual);
        ic_pedido_pendente = getDrawable(context, R.drawable.ic_pedido_pendente);
        ic_plano_negociado = getDrawable(context, R.drawable.ic_plano_negociado);

        ic_checkin_gray = getDrawable(context, R.drawable.ic_checkin_gray);
        ic_positivado_gray = getDrawable(context, R.drawable.ic_positivado_gray);
        ic_atendido_roteiro_atual_gray = getDrawable(context, R.drawable.ic_atendido_roteiro_atual_gray);
        ic_pedido_pendente_gray = getDrawable(context, R.drawable.ic_pedido_pendente_gray);
        ic_plano_negociado_gray = getDrawable(context, R.drawable.ic_plano_negociado_gray);

        // Settings are read once here, so a change takes effect only in a newly built adapter.
        sinalizaClientes =  Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SINALIZA_CLIENTES", false);
        fonteMenorNomeCli =  Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_FONTE_MENOR_CLI", false);
        ENVIAR_CLIENTES_RCA_9999 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ENVIAR_CLIENTES_RCA_9999", false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching to it, so the RecyclerView's layout params
        // apply.
        View view = layoutInflater.inflate(R.layout.adapter_cliente_listagem_nova, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Cliente cliente = clientes.get(position);

        String nome = cliente.getNome();
        if (Primitives.IsNullOrEmpty(nome)) {
            if (Primitives.IsNullOrEmpty(cliente.getFantasia()))
                nome = "A";
            else
                nome = cliente.getFantasia();
        }

        // The letter avatar is coloured from the customer's sales-class colour. Color.parseColor
        // throws on a string it cannot parse, and this call has no try block around it, unlike the
        // sort-band colour below.
        String letraNome = String.valueOf(nome.charAt(0)).toUpperCase();
        TextDrawable textDrawable = TextDrawable.builder().buildRound(letraNome, Color.parseColor(cliente.getCorClasseVenda()));
        holder.imageViewLetter.setImageDrawable(textDrawable);

        // Blocked takes priority over signalling: a blocked customer gets the grey background and
        // lock icon even when sinalizarCliente would return true. In every other case a background
        // is also set, so recycled rows do not keep an old one.
        if (cliente.isBloqueado()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.cinzaClaro));
            holder.imageViewLetter.setImageResource(R.drawable.ic_lock_outline_white_48px);
        } else if(sinalizarCliente(cliente)) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.cliente_sinalizado));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.branco));
        }

        // When titles are overdue, the name is coloured by the number of days overdue through a
        // Titulos instance, which is disposed right after. Otherwise the name takes the default
        // colour of the city text view.
        if (cliente.isTitulosAtrasados()) {
            Titulos titulos = new Titulos();
            int corTitulos = titulos.getCorTituloVencido(cliente.getDiasAtrasos());

            holder.tvCliente.setTextColor(corTitulos);
            titulos.Dispose();
        } else {
            holder.tvCliente.setTextColor(((TextView) holder.itemView.findViewById(R.id.adapter_cliente_nav_cidade_textview)).getTextColors().getDefaultColor());
            holder.tvCliente.setTypeface(null, Typeface.BOLD);
        }

        // A non-empty sort-band colour overrides either colour set above. A string that
        // Color.parseColor rejects is ignored, and the earlier colour stays.
        if (cliente.getCorFaixaSort() != null && !"".equals(cliente.getCorFaixaSort())) {
            try {
                holder.tvCliente.setTextColor(Color.parseColor(cliente.getCorFaixaSort()));
                holder.tvCliente.setTypeface(null, Typeface.BOLD);
            } catch (Exception ex) {
            }
        }

        holder.tvCliente.setText(String.valueOf(cliente.getCodigo()) + " - " + cliente.getNome());

        if(fonteMenorNomeCli){
            holder.tvCliente.setTextSize(12);
        }

        // Each optional section is filled only under the same flag that made ViewHolder look up
        // its text views.
        if (exibirNomeFantasia) {
            holder.tvNomeFantasia.setText(" " + cliente.getFantasia());
            if(fonteMenorNomeCli){
                holder.tvNomeFantasia.setTextSize(12);
            }
        }

        if (exibirEndereco) {
            // City and district come from getEndereco(), while the street comes from
            // getEnderecoComercial().
            holder.tvCidade.setText(" " + cliente.getEndereco().getCidade());
            holder.tvBairro.setText(" " + cliente.getEndereco().getBairro());
            holder.tvEndereco.setText(" " + cliente.getEnderecoComercial().getLogradouro());
            holder.tvTelefone.setText(" " + cliente.getTelefoneComercial());
        }

        if (exibirCpfCnpj) {
            String cpfCnpjFormatado = Validacoes.formatCpfCnpj(cliente.getCnpj(), true);
            holder.tvCpfCnpj.setText(" " + cpfCnpjFormatado);
        }

        if (exibirRamo) {
            holder.tvRamoAtividade.setText(" " + cliente.getRamoAtividade().getDescricao());
        }

        // Queries GeoLocations for a check-in under this customer's code on every bind.
        if (checkingRealizado(cliente)){
            holder.tvCheckin.setImageDrawable(ic_checkin);
        } else {
            holder.tvCheckin.setImageDrawable(ic_checkin_gray);
        }

        // The positivado icon is coloured only when the caller enabled exibirPositivacao, so with
        // the flag off every row shows the grey icon.
        if (exibirPositivacao && cliente.isPositivado()) {
            holder.vPositivado.setImageDrawable(ic_positivado);
        } else {
            holder.vPositivado.setImageDrawable(ic_positivado_gray);
        }

        if (cliente.isAtendidoRoteiroAtual()) {
            holder.vAtendidoRoteiro.setImageDrawable(ic_atendido_roteiro_atual);
        } else {
            holder.vAtendidoRoteiro.setImageDrawable(ic_atendido_roteiro_atual_gray);
        }

        if (cliente.isPendenteEnvio()) {
            holder.vPedidoPendente.setImageDrawable(ic_pedido_pendente);
        } else {
            holder.vPedidoPendente.setImageDrawable(ic_pedido_pendente_gray);
        }

        if (cliente.isPlanoPagamentoEspecial()) {
            holder.vPlPagamentoEspecial.setImageDrawable(ic_plano_negociado);
        } else {
            holder.vPlPagamentoEspecial.setImageDrawable(ic_plano_negociado_gray);
        }
        // The inactive marker is shown only when the ENVIAR_CLIENTES_RCA_9999 setting is on and
        // getCodUsur1() is 999. Both other cases hide it, so a recycled row does not keep it.
        if(ENVIAR_CLIENTES_RCA_9999){
            if(cliente.getCodUsur1() == 999) {
                holder.vClienteInativo.setVisibility(View.VISIBLE);
            }else {
                holder.vClienteInativo.setVisibility(View.GONE);
            }
        }else{
            holder.vClienteInativo.setVisibility(View.GONE);
        }

        if (exibirMaisInformacoes) {
            holder.vLinearOutrasInformacoes.setVisibility(View.VISIBLE);
        } else {
            holder.vLinearOutrasInformacoes.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at click time rather than captured at bind
                // time, so the listener finds the customer now at that position.
                if (context instanceof OnItemClickListener)
                    ((OnItemClickListener) context).onItemClick(clientes.get(holder.getAdapterPosition()));
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (context instanceof OnItemLongClickListener)
                    ((OnItemLongClickListener) context).onLongClick(clientes.get(holder.getAdapterPosition()));

                // Returning true consumes the long press even when the context has no listener, so
                // no regular click follows it.
                return true;
            }
        });
    }

    /**
     * Opens a GeoLocations for a single lookup and disposes it on both outcomes before returning.
     */
    public final boolean checkingRealizado(Cliente cliente) {
        GeoLocations locations = new GeoLocations();
        boolean checkingRealizado = locations.ConsultarCheckin(cliente.getCodigo());
        if (checkingRealizado) {
            locations.Dispose();
            return true;
        }
        locations.Dispose();
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is Cliente.hashCode(), so two customers with equal hashes share an id.
        return clientes.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return clientes.size();
    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's exibir* flags.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCliente;

        public TextView tvNomeFantasia;

        public TextView tvCidade;
        public TextView tvBairro;
        public TextView tvEndereco;
        public TextView tvTelefone;

        public TextView tvCpfCnpj;

        public TextView tvRamoAtividade;

        public ImageView imageViewLetter;
        public ImageView tvCheckin;

        public ImageView vAtendidoRoteiro;
        public ImageView vPositivado;
        public ImageView vPedidoPendente;
        public ImageView vPlPagamentoEspecial;
        public ImageView vClienteInativo;
        public LinearLayout vLinearOutrasInformacoes;


        public ViewHolder(View itemView) {
            super(itemView);

            tvCliente = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_cliente_textview);
            imageViewLetter = (ImageView) itemView.findViewById(R.id.imageViewLetter);

            tvCheckin = (ImageView) itemView.findViewById(R.id.adapter_cliente_nav_checkin_textview);

            vAtendidoRoteiro = (ImageView) itemView.findViewById(R.id.view_atendidoroteiro);
            vPositivado = (ImageView) itemView.findViewById(R.id.view_positivado);
            vPedidoPendente = (ImageView) itemView.findViewById(R.id.view_pedidopendente);
            vPlPagamentoEspecial = (ImageView) itemView.findViewById(R.id.view_pl_pagamento_especial);
            vClienteInativo = (ImageView) itemView.findViewById(R.id.view_clienteinativo);
            vLinearOutrasInformacoes = (LinearLayout) itemView.findViewById(R.id.layout_outras_informacoes);

            // When a section is off, its label is hidden and its text view field stays null.
            // onBindViewHolder touches those fields only under the same flags.
            if (exibirNomeFantasia)
                tvNomeFantasia = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_nomefantasia_textview);
            else
                itemView.findViewById(R.id.adapter_cliente_nav_nomefantasialabel_textview).setVisibility(View.GONE);

            if (exibirEndereco) {
                tvCidade = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_cidade_textview);
                tvBairro = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_bairro_textview);
                tvEndereco = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_endereco_textview);
                tvTelefone = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_telefone_textview);
            } else
                itemView.findViewById(R.id.adapter_cliente_nav_enderecolabel_textview).setVisibility(View.GONE );


            if (exibirCpfCnpj)
                tvCpfCnpj = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_cpfcnpj_textview);
            else
                itemView.findViewById(R.id.adapter_cliente_nav_cpfcnpjlabel_textview).setVisibility(View.GONE);


            if (exibirRamo)
                tvRamoAtividade = (TextView) itemView.findViewById(R.id.adapter_cliente_nav_ramoatividade_textview);
            else
                itemView.findViewById(R.id.adapter_cliente_nav_ramoatividadelabel_textview).setVisibility(View.GONE);

        }
    }

    /**
     * Flags customers who have not bought within QT_DIAS_SINALIZAR_CLIENTE days, counted back from
     * today's midnight; a setting that is not positive becomes 60. The setting is read again on
     * every call, meaning once per bound row. Example with 60 days: a last purchase 61 days ago is
     * flagged, one 59 days ago is not, and a customer with no recorded purchase is flagged
     * whenever signalling is on.
     */
    public final boolean sinalizarCliente(Cliente cliente) {
        if (sinalizaClientes) {
            Integer quantidadeDias = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QT_DIAS_SINALIZAR_CLIENTE", 60);
            quantidadeDias = quantidadeDias > 0 ? quantidadeDias : 60;

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date dtSysday = calendar.getTime();

            // The cutoff is midnight quantidadeDias days back. after() is strict, so a purchase
            // exactly at the cutoff is not flagged.
            calendar.add(Calendar.DATE, quantidadeDias * -1);

            return cliente.getDtUltimaCompra() == null || (cliente.getDtUltimaCompra() != null &&
                    calendar.getTime().after(cliente.getDtUltimaCompra()) &&
                    cliente.getDtUltimaCompra().before(dtSysday));
        }

        return false;
    }

    /**
     * From Lollipop (API 21) on, the themed overload is used; older versions fall back to the
     * single-argument call.
     */
    public final Drawable getDrawable(Context context, int idIcone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getDrawable(idIcone, context.getTheme());

        return context.getResources().getDrawable(idIcone);
    }
}
