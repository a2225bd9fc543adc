package victor.pettengill.a4menbarber.agendamento.models;

/**
 * Pojo para armazenar as informações de um serviço
 */

public class Servico {

    public String nome;
    /**
     * duracao is text; duracao_s is held separately as a long.
     */
    public String duracao;
    public String descricao;
    public boolean permite_agendar_online;
    public long preco_c;
    public long duracao_s;
    public long rateio_profissional;

}
