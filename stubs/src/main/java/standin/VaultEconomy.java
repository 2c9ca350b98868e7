// Stand-in for an economy plug-in behind Vault: a balance per player name, handed in by the stand-in
// server when it runs with --vault.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

public class VaultEconomy implements Economy {

	private final Map<String, Double> balances = new HashMap<String, Double>();

	public void depositPlayer(String playerName, double amount) {
		balances.put(playerName.toLowerCase(), getBalance(playerName) + amount);
	}

	public double getBalance(String playerName) {
		Double balance = balances.get(playerName.toLowerCase());
		return balance == null ? 0 : balance;
	}
}
