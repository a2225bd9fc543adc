package victor.pettengill.a4menbarber.agendamento.models;

/**
 * Pojo para manipular as informações de uma profissional
 */
public class Profissional {
    public String nome;
    /**
     * A boxed Boolean, so ativo can be null as well as true or false.
     */
    public Boolean ativo;
}
