package com.ralnotro.contentplatform.contentgatewayapi.common;

/**
 * Identifies a record: the number of the table it is in and its symbol. SymbolIds order by table
 * number, then by symbol.
 */
public class SymbolId implements Comparable<SymbolId> {

    public char tableNumber;

    public String symbol = "";

    public SymbolId() {
    }

    public SymbolId(char tableNumber, String symbol) {
        this.tableNumber = tableNumber;
        this.symbol = symbol;
    }

    public void reset() {
        tableNumber = 0;
        symbol = "";
    }

    public void copy(SymbolId symbolId) {
        tableNumber = symbolId.tableNumber;
        symbol = symbolId.symbol;
    }

    public int compareTo(SymbolId other) {
        return tableNumber != other.tableNumber ? tableNumber - other.tableNumber : symbol.compareTo(other.symbol);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SymbolId && compareTo((SymbolId) other) == 0;
    }

    @Override
    public int hashCode() {
        return tableNumber * 31 + symbol.hashCode();
    }

    @Override
    public String toString() {
        return (int) tableNumber + "/" + symbol;
    }
}
