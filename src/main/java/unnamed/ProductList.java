package unnamed;

import java.util.List;

/**
 * A list held for the billing code. Kind 4: the currency codes whose symbols the game's font
 * draws (PurchaseManager.allowedCurrencies); a price in any other currency is flagged for the
 * special font.
 */
public final class ProductList {
    public List items;

    public ProductList(int kind) {
    }
}
