/*
 * Plain holder of five package-visible text fields, each starting as an empty string.
 */
package norberel;

public class borrar_muestra1 {
    String muestra = "";
    String orden ="";
    String codser ="";
    String mapeo = "";
    String tiempos ="";
}
