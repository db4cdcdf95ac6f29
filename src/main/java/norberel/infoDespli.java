/*
 * Data holder that eti_orden.fillCheckDespli fills with order, sample and patient.
 */
package norberel;

public class infoDespli {
	public String num_muestra="";
	public String orden="";
	public String paciente="";
	public String descripMuestra="";
	public boolean passed=false;
}
