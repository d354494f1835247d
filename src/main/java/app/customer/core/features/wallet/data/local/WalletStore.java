package app.customer.core.features.wallet.data.local;

/**
 * The device's wallet store in the app graph. No screen of this app reads from it yet.
 */
public class WalletStore {
}
