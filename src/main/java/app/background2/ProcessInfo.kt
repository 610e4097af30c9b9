package app.background2

/** One row of the `ps` listing that SupportLogCollector reads: owner, process ID, parent ID, name. */
class ProcessInfo {
    var user: String = ""
    var pid: String = ""
    var ppid: String = ""
    var name: String = ""
}
