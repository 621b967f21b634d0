package unnamed;

/**
 * Stand-in for a Play services call body (the work of a TaskApiCall): compute gives the call's
 * result or throws its failure.
 */
public interface ResultComputer {
    Object compute() throws Exception;
}
