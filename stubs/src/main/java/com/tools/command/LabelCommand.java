// Stand-in for the newer Gprinter SDK's label command builder: the same TSPL commands as com.gprinter.command.LabelCommand.
package com.tools.command;

public class LabelCommand extends com.gprinter.command.LabelCommand {
}
