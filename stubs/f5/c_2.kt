// Gson's SerializedName under the obfuscated name the game's message classes import (f5.c_2):
// the JSON key of a field as Gson reads and writes it.
package f5

typealias c_2 = com.google.gson.annotations.SerializedName
