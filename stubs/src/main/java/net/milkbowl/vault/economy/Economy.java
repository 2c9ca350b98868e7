// Stand-in for Vault's API (net.milkbowl.vault.economy.Economy): the economy service Event pays prizes through.
package net.milkbowl.vault.economy;

public interface Economy {

	void depositPlayer(String playerName, double amount);
}
