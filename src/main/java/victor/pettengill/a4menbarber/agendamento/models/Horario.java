package victor.pettengill.a4menbarber.agendamento.models;

/**
 * Pojo para trabalhar com dados de horarios de uma barbearia
 */
public class Horario {
    /**
     * Each day and hour is kept twice, as text (dia, hora) and as a long (dia_ts, hora_ts).
     */
    public long dia_ts;
    public String dia;
    public String idbarbearia;
    public String idprofissional;
    public String idservico;
    public String barbearia;
    public String profissional;
    public String servico;
    public String hora;
    public long hora_ts;
}
