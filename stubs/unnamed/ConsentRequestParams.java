package unnamed;

/**
 * Stand-in for the consent SDK's ConsentRequestParameters and its builder: ageSetting is the tag
 * for users under the age of consent. The copy constructor builds the parameters from a builder.
 */
public final class ConsentRequestParams {
    public final int kind;
    public boolean ageSetting;

    public ConsentRequestParams(int kind) {
        this.kind = kind;
    }

    public ConsentRequestParams(ConsentRequestParams builder) {
        this.kind = builder.kind;
        this.ageSetting = builder.ageSetting;
    }
}
