/* Stand-ins for the connection states of a kotlinx/DataStore internal under short names: idle, pending, ranked and closed. */
package store

open class ConnectionState(@JvmField val rank: Int)

class IdleState private constructor() : ConnectionState(0) {
    companion object {
        @JvmField
        val instance = IdleState()
    }
}

class PendingState : ConnectionState(0)

class RankedState(rank: Int) : ConnectionState(rank)

class ClosedState : ConnectionState(Int.MAX_VALUE)
