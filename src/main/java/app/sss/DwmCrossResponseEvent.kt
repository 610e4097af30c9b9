package app.sss

import com.pelsavio.tmmssuite.service.ProtocolJsonParser

/**
 * Event carrying a dark web monitor cross-resource response.
 */
class DwmCrossResponseEvent(val response: ProtocolJsonParser.DwmCrossMonitorResponse)
